package se.caldevio.android.kotlin.storage

import android.content.Context
import org.koin.dsl.module
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.config.AppConfig
import se.caldevio.android.kotlin.countrypicker.model.Country

/**
 * The app's settings in its default preferences, under the keys that the Java Config class reads
 * too, so each value has one place.
 */
class DefaultStorage : SharedPrefs(null, Context.MODE_PRIVATE) {
    companion object {
        private const val APP_CONFIG = "app_config"
        private const val SELECTED_COUNTRY = "selected_country"
        private const val SERVER_SUB_DOMAIN = "server_sub_domain"
        private const val SIMULATE_BANK_ID_NOT_INSTALLED = "simulate_bank_id_not_installed"
        private const val TIMESTAMP = "timestamp"
        private const val FIREBASE_CRASHLYTICS_ENABLED = "firebase_crashlytics_enabled"

        val module = module {
            single { DefaultStorage() }
        }
    }

    /**
     * Stored as the server's snake_case JSON; null when nothing was stored or it can't be read.
     */
    var appConfig: AppConfig?
        get() = prefs.getString(APP_CONFIG, null)?.let {
            runCatching { GsonInstance.default.fromJson(it, AppConfig::class.java) }.getOrNull()
        }
        set(value) = prefs.edit().putString(APP_CONFIG, value?.let { GsonInstance.default.toJson(it) }).apply()

    fun getSelectedCountry(): String = prefs.getString(SELECTED_COUNTRY, "") ?: ""

    fun setSelectedCountry(code: String) = prefs.edit().putString(SELECTED_COUNTRY, code).apply()

    fun setSelectedCountry(country: Country) = setSelectedCountry(country.code)

    fun getServerSubdomain(): String = prefs.getString(SERVER_SUB_DOMAIN, "") ?: ""

    fun setServerSubdomain(subdomain: String?) = prefs.edit().putString(SERVER_SUB_DOMAIN, subdomain).apply()

    fun clearServerSubdomain() = prefs.edit().remove(SERVER_SUB_DOMAIN).apply()

    val isSimulateBankIdNotInstalled: Boolean
        get() = prefs.getBoolean(SIMULATE_BANK_ID_NOT_INSTALLED, false)

    fun setSimulateBankIdNotInstalled(value: Boolean) =
        prefs.edit().putBoolean(SIMULATE_BANK_ID_NOT_INSTALLED, value).apply()

    /**
     * The time [setTimestamp] last ran, in milliseconds; 0 before it ever ran.
     */
    fun getTimestamp(): Long = prefs.getLong(TIMESTAMP, 0L)

    fun setTimestamp() = prefs.edit().putLong(TIMESTAMP, System.currentTimeMillis()).apply()

    var firebaseCrashlyticsEnabled: Boolean
        get() = prefs.getBoolean(FIREBASE_CRASHLYTICS_ENABLED, false)
        set(value) = prefs.edit().putBoolean(FIREBASE_CRASHLYTICS_ENABLED, value).apply()
}
