/*
 * deviceInfo gathers Build fields and the app's version name into a Gson object. The injected
 * context is resolved lazily, at the first appVersion call.
 */
package se.caldevio.android.kotlin.util

import android.content.Context
import android.os.Build
import com.google.gson.JsonObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.dsl.module

/**
 * What the app tells about the system it runs on, with the logs it sends (see AppLogging).
 */
class SystemUtil : KoinComponent {
    companion object {
        val module = module {
            single { SystemUtil() }
        }
    }

    private val context: Context by inject()

    fun deviceInfo(): JsonObject = JsonObject().apply {
        addProperty("manufacturer", Build.MANUFACTURER)
        addProperty("model", Build.MODEL)
        addProperty("os_version", Build.VERSION.RELEASE)
        addProperty("sdk_int", Build.VERSION.SDK_INT)
        addProperty("app_version", appVersion())
    }

    /**
     * A null versionName makes addProperty store a JSON null for app_version.
     */
    private fun appVersion(): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
