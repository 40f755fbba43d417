/*
 * Collects a snapshot of device state (battery, permissions, network, accessibility settings and
 * music volume) into a Data object and can send it through VitalSignsAPI. log checks a flag on the
 * Koin-injected AppConfigManager and then calls get. get reads each private computed property
 * again on every call, so no value is cached between snapshots. The SerializedName annotations on
 * Data give the Gson field names, such as "battery" and "meta". The accessibility and audio parts
 * may be null, and a missing meta becomes an empty map.
 */
package se.caldevio.android.kotlin.vitalsigns.controller

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.view.accessibility.CaptioningManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.gson.annotations.SerializedName

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.screen.ui.accessibility.isTalkBackOn
import se.caldevio.android.kotlin.vitalsigns.api.VitalSignsAPI
import se.caldevio.android.kotlin.vitalsigns.model.AccessibilityStatus
import se.caldevio.android.kotlin.vitalsigns.model.AudioStatus
import se.caldevio.android.kotlin.vitalsigns.model.BatteryStatus
import se.caldevio.android.kotlin.vitalsigns.model.NetworkStatus
import se.caldevio.android.kotlin.vitalsigns.model.PermissionStatus

/**
 * Provide info about different vitals of the app
 */
class VitalSigns(val context: Context) : KoinComponent {

    private val tag = javaClass.simpleName

    /**
     * Resolved lazily by Koin on first access, so the AppConfigManager definition must be
     * registered before log first runs.
     */
    private val appConfigManager by inject<AppConfigManager>()

    /**
     * Sends nothing while vitalSignsEnabled is false; otherwise it builds a fresh snapshot that
     * carries the given metadata.
     */
    fun log(metaData: Map<String, String>? = null) {
        if (appConfigManager.config.vitalSignsEnabled) {
            VitalSignsAPI().create(get(metaData))
        }
    }

    /**
     * Each argument is a property getter, so every call queries the system services again.
     */
    fun get(meta: Map<String, String>? = null) = Data(
        batteryStatus,
        permissionStatus,
        networkStatus,
        accessibilityStatus,
        audioStatus,
        meta ?: emptyMap()
    )

    inner class Data(
        @SerializedName("battery")
        val batteryStatus: BatteryStatus?,
        @SerializedName("permissions")
        val permissionStatus: PermissionStatus?,
        @SerializedName("network")
        val networkStatus: NetworkStatus?,
        @SerializedName("accessibility")
        val accessibility: AccessibilityStatus?,
        @SerializedName("audio")
        val audioStatus: AudioStatus?,
        @SerializedName("meta")
        val meta: Map<String, String>,
    )

    @Suppress("DEPRECATION")
    private val networkStatus: NetworkStatus
        get() {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no connection activeNetwork is null, so cap is null and the else branch is
            // taken.
            val cap = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return if (cap?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                NetworkStatus("WIFI")
            } else {
                // Any network that is not Wi-Fi reports the deprecated NetworkInfo subtype name,
                // or null when there is no active network.
                NetworkStatus(connectivityManager.activeNetworkInfo?.subtypeName)
            }
        }

    private val permissionStatus: PermissionStatus
        get() = PermissionStatus(
            NotificationManagerCompat.from(context).areNotificationsEnabled(),
            isPermissionGranted(Manifest.permission.CAMERA),
            isPermissionGranted(Manifest.permission.MODIFY_AUDIO_SETTINGS),
            isPermissionGranted(Manifest.permission.RECORD_AUDIO),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // BLUETOOTH_CONNECT only exists from API 31 (S); on older versions the field is
                // null rather than false.
                isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                null
            }
        )

    private val audioStatus: AudioStatus?
        get() = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.run {
            AudioStatus(
                getStreamVolume(AudioManager.STREAM_MUSIC),
                getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            )
        }

    private val batteryStatus: BatteryStatus
        get() {
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery Intent without subscribing to later updates.
            val batteryStatus = context.registerReceiver(null, ifilter)
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val batteryLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            // This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE. It is -1f when the extra is
            // absent and null when there is no sticky Intent.
            val batteryPct = batteryLevel?.toFloat()
            val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging. With no sticky Intent, status is null and this is
            // false.
            val isCharging =
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            val isPowerSaveMode = powerManager.isPowerSaveMode
            return BatteryStatus(batteryPct, isCharging, isPowerSaveMode)
        }

    private val accessibilityStatus: AccessibilityStatus?
        get() = try {
            val captionManager =
                context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
            val resolver = context.contentResolver
            // Only a scale of exactly 0 counts as reduced animation. If the setting is unset,
            // getFloat throws and the outer catch returns null.
            val reduceAnimation =
                0.0f == Settings.Global.getFloat(resolver, Settings.Global.WINDOW_ANIMATION_SCALE)
            // If the secure inversion setting is missing, the system high_contrast value is read
            // instead, defaulting to 0. Only the value 1 counts as enabled.
            val invertColors = try {
                Settings.Secure.getInt(
                    resolver,
                    "accessibility_display_inversion_enabled"
                )
            } catch (e: SettingNotFoundException) {
                Settings.System.getInt(resolver, "high_contrast", 0)
            } == 1
            val closedCaptions = captionManager.isEnabled
            // Sent as text, so a scale of 1.3 becomes "1.3".
            val fontScale = context.resources.configuration.fontScale.toString()
            AccessibilityStatus(
                isTalkBackOn(context), closedCaptions,
                invertColors,
                reduceAnimation,
                fontScale
            )
        } catch (e: Exception) {
            // A failure in any single field discards the whole accessibility status, not just that
            // field.
            LogHelper.e(tag, "Could not get accessibility status", e)
            null
        }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }
}
