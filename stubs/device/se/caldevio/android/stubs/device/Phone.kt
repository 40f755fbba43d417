// Stand-in for the phone the app runs on: what Robolectric does not give of a real device.
// The device's key store (AndroidKeyStoreProvider) and the build properties a normal retail phone
// reports (Robolectric reports "robolectric" for each), and the animation scales a phone's settings
// hold (Robolectric has none), so that the app's checks read what a phone gives them. Robolectric
// resets the build properties and settings after each test: call install() in the
// setup of every test and once in the start command, before the app's code runs.
package se.caldevio.android.stubs.device

import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

object Phone {
    private const val BUILD_ID = "AP4A.250105.002"

    fun install() {
        AndroidKeyStoreProvider.install()
        ShadowBuild.setFingerprint("google/shiba/shiba:15/$BUILD_ID/12737840:user/release-keys")
        ShadowBuild.setId(BUILD_ID)
        ShadowBuild.setBrand("google")
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 8")
        ShadowBuild.setProduct("shiba")
        ShadowBuild.setDevice("shiba")
        ShadowBuild.setBoard("shiba")
        ShadowBuild.setHardware("shiba")
        ShadowBuild.setTags("release-keys")
        ShadowBuild.setType("user")
        val settings = RuntimeEnvironment.getApplication().contentResolver
        for (scale in listOf(Settings.Global.WINDOW_ANIMATION_SCALE, Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global.ANIMATOR_DURATION_SCALE)) {
            Settings.Global.putFloat(settings, scale, 1.0f)
        }
    }
}
