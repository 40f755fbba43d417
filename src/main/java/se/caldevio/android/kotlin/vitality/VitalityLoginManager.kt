/*
 * Drives a two-step login. handle reads the login config, can replace the device id, stores the
 * primary option and opens its URL. handleCallback later takes the returned redirect URI and
 * starts VitalityLoginActivity with the code and the stored resource, so handle must run first.
 */
package se.caldevio.android.kotlin.vitality

import android.app.Activity
import android.content.Intent
import android.net.Uri
import se.caldevio.android.KryApplication
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.kotlin.util.URLScheme

object VitalityLoginManager {
    private var option: VitalityLoginConfig.Data? = null

    fun handle(activity: Activity) {
        Config.vitalityLogin()?.let {
            it.deviceId?.let { deviceId ->
                Device.get().id = deviceId
            }
            this.option = it.primary
            URLScheme.get().handleUrl(it.primary.url, activity as Activity?, true)
        }
    }

    fun handleCallback(uri: Uri): Boolean {
        uri.getQueryParameter("code")?.let { code ->
            this.option?.resource?.let { resource ->
                KryApplication.appContext.run {
                    val startIntent = Intent(this, VitalityLoginActivity::class.java)
                    // Starting an activity from the application context rather than from an
                    // activity needs the NEW_TASK flag.
                    startIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                    startIntent.putExtra("RESOURCE", resource)
                    startIntent.putExtra("CODE", code)
                    startActivity(startIntent)
                }
                return true
            }
        }
        // Reached when the URI has no code parameter or when handle has stored no option yet.
        return false
    }
}
