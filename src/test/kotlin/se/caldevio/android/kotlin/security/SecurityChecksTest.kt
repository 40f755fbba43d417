/*
 * Robolectric tests of the app's device checks under a plain Application. After Phone.install,
 * none of the taint, monkey, debugger or emulator checks may report anything. Setting build values
 * that the emulator check counts as emulated must make hasEmulatorBuild return true.
 */
package se.caldevio.android.kotlin.security

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import se.caldevio.android.stubs.device.Phone

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecurityChecksTest {

    @Before
    fun setUp() {
        // Runs before each test, so every test starts from the same device setup.
        Phone.install()
    }

    @Test
    fun nothingIsDetectedOnThePhone() {
        assertFalse(TaintdroidDetection.hasAppAnalysisPackage(RuntimeEnvironment.getApplication()))
        assertFalse(TaintdroidDetection.hasTaintClass())
        assertFalse(TaintdroidDetection.hasTaintMemberVariables())
        assertFalse(MonkeyDetection.isUserAMonkey())
        assertFalse(DebuggerDetection.isBeingDebugged())
        assertFalse(DebuggerDetection.hasTracerPid())
        assertFalse(EmulatorDetection.hasEmulatorBuild())
        assertFalse(EmulatorDetection.hasPipes())
        assertFalse(EmulatorDetection.hasQEmuDrivers())
        assertFalse(EmulatorDetection.hasEmulatorAdb())
        assertFalse(EmulatorDetection.hasQEmuFiles())
        assertFalse(EmulatorDetection.hasGenyFiles())
    }

    @Test
    fun emulatorBuildsAreDetected() {
        // A hardware value alone is enough for the build check to report an emulator.
        ShadowBuild.setHardware("ranchu")
        assertTrue(EmulatorDetection.hasEmulatorBuild())

        // Reinstalls the phone setup so the second case is judged on the fingerprint alone,
        // without the hardware value set above.
        Phone.install()
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:15/AE3A.240806.005/12228598:user/release-keys")
        assertTrue(EmulatorDetection.hasEmulatorBuild())
    }
}
