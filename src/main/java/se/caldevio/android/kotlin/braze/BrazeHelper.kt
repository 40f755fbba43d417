/*
 * Sets up the Braze SDK at app start and turns it on or off from a boolean kept in a private
 * shared preferences file. setupBraze configures the SDK with a key taken from string resources
 * and then applies the saved value. setBrazeSdkEnabled either saves a new value or reapplies the
 * saved one. User ID and push token calls reach the SDK only while the saved value is true, and it
 * stays false until something saves it.
 */
package se.caldevio.android.kotlin.braze

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.ui.inappmessage.BrazeInAppMessageManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.BuildConfig
import se.caldevio.android.R
import se.caldevio.android.KryApplication.Companion.appContext
import se.caldevio.android.kotlin.config.AppConfigManager

object BrazeHelper: KoinComponent {

    private const val BRAZE_PREFERENCES_FILE = "braze"
    private const val BRAZE_PREFERENCES_ENABLED_KEY = "brazeSdkEnabled"

    /**
     * Koin resolves this on first access, so Koin must be started before the API key is chosen.
     */
    private val appConfigManager: AppConfigManager by inject()

    /**
     * Returns a string resource ID, not the key text; setupBraze turns it into the key string.
     */
    private fun getApiKeyIdentifier() : Int {

        // Strip ".debug" so debug builds pick the same key as release, e.g. "se.caldevio.android.debug"
        // becomes "se.caldevio.android". A non-empty serverSubDomain selects the test key. Any unlisted
        // application ID falls back to the Kry test key.
        val apiKey = when (BuildConfig.APPLICATION_ID.substringBefore(".debug")) {
            "se.caldevio.android" -> when (appConfigManager.serverSubDomain.isNotEmpty()) {
                true -> { R.string.braze_api_key_kry_test }
                false -> { R.string.braze_api_key_kry }
            }
            "health.livi.android" -> when (appConfigManager.serverSubDomain.isNotEmpty()) {
                true -> { R.string.braze_api_key_livi_test }
                false -> { R.string.braze_api_key_livi }
            }
            "se.caldevio.huawei" -> when (appConfigManager.serverSubDomain.isNotEmpty()) {
                true -> { R.string.braze_api_key_kry_test }
                false -> { R.string.braze_api_key_kry }
            }
            else -> { R.string.braze_api_key_kry_test }
        }

        return apiKey
    }

    /**
     * Every read and write goes through this one private file, so the saved value survives
     * restarts.
     */
    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(BRAZE_PREFERENCES_FILE, Context.MODE_PRIVATE)

    /**
     * The SDK is configured before it is enabled or disabled, so the saved value is applied to an
     * SDK that already has its key.
     */
    fun setupBraze(application: Application) {
        val config = BrazeConfig.Builder()
            .setHandlePushDeepLinksAutomatically(true)
            .setApiKey(application.resources.getString(getApiKeyIdentifier()))
            .build()

        // Configure Braze with the built config
        Braze.configure(application, config)

        application.registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(true, false))

        // Enable/disable the Braze SDK based on locally saved info. We use the 'brazeSdkEnabled'
        // sharedPreference.
        val brazeEnabled = getBrazeSdkEnabledFromLocal()
        // On a fresh install nothing has been saved, so the default of false leaves the SDK
        // disabled.
        if (brazeEnabled) enableSdk(application) else disableSdk(application)
    }

    /**
     * A null argument saves nothing and only reapplies the saved value. True or false is saved
     * first and then applied.
     */
    fun setBrazeSdkEnabled(enabled: Boolean?) {
        enabled?.let {
            // Locally save enabled/disabled info.
            saveBrazeSdkEnabledLocally(enabled)
        }

        // Enable/disable the Braze SDK based on the passed-in value or the locally saved one.
        val brazeEnabled = enabled ?: getBrazeSdkEnabledFromLocal()
        if (brazeEnabled) enableSdk(appContext) else disableSdk(appContext)
    }

    fun setUserIdentifier(kryId: String?) {
        // Nothing happens for a null ID or while the saved value is false.
        kryId?.let {
            if (getBrazeSdkEnabledFromLocal()) {
                Braze.getInstance(appContext).changeUser(kryId)
            }
        }
    }

    fun setPushToken(token: String) {
        if (getBrazeSdkEnabledFromLocal()) {
            // A token that arrives while the saved value is false is dropped, not kept for later.
            Braze.getInstance(appContext).registeredPushToken = token
        }
    }

    private fun saveBrazeSdkEnabledLocally(optIn: Boolean) {
        val editor = getPreferences(appContext).edit()
        editor.putBoolean(BRAZE_PREFERENCES_ENABLED_KEY, optIn)
        // commit writes synchronously, so the file holds the new value before the SDK is switched.
        editor.commit()
    }

    private fun getBrazeSdkEnabledFromLocal(): Boolean =
        getPreferences(appContext).getBoolean(BRAZE_PREFERENCES_ENABLED_KEY, false)

    private fun enableSdk(context: Context) {
        Braze.enableSdk(context)
        BrazeInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(context)
    }

    private fun disableSdk(context: Context) = Braze.disableSdk(context)
}
