package se.caldevio.android.kotlin.util

import android.content.Context
import se.caldevio.android.kotlin.storage.SharedPrefs

/**
 * This device as the server knows it: the id it got at device registration, kept in the
 * preferences file "device" so that it outlives the process. Device login signs with it; a
 * forgotten device has none.
 */
class Device private constructor() {

    private val storage = SharedPrefs(PREFS_NAME, Context.MODE_PRIVATE)

    var id: String?
        get() = storage.prefs.getString(DEVICE_ID, null)
        set(value) {
            storage.prefs.edit().putString(DEVICE_ID, value).apply()
        }

    val hasDeviceId: Boolean
        get() = !id.isNullOrEmpty()

    companion object {
        private const val PREFS_NAME = "device"
        private const val DEVICE_ID = "device_id"

        private val instance by lazy { Device() }

        fun get(): Device = instance
    }
}

fun getDevice(): Device = Device.get()
