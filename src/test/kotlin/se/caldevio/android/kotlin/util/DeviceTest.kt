/*
 * Checks that setting the device id writes it to the "device" shared preferences under
 * "device_id", and that setting it to null clears it for a later Device.get(). StorageLibrary is
 * initialised with the context before the device object is fetched.
 */
package se.caldevio.android.kotlin.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.caldevio.android.kotlin.storage.StorageLibrary

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceTest {

    @Test
    fun theRegisteredIdIsKeptInStorageUntilTheDeviceIsForgotten() {
        val context: Context = ApplicationProvider.getApplicationContext()
        StorageLibrary.init(context)
        val device = getDevice()

        device.id = "device-1"
        assertTrue(device.hasDeviceId)
        assertEquals("device-1", context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("device_id", null))

        // ForgetDevice sets null; device login then has nothing to sign with.
        device.id = null
        // The check goes through Device.get() rather than the local object, so it covers the
        // lookup that other code uses.
        assertFalse(Device.get().hasDeviceId)
    }
}
