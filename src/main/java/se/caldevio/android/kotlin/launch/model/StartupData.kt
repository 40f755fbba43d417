/*
 * Holds what the launch flow needs to decide the first screen: theme, login content,
 * device-recovery state and several flags, all mutable and nullable or defaulted.
 */
package se.caldevio.android.kotlin.launch.model

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState
import se.caldevio.android.kotlin.login.model.LoginViewContent
import se.caldevio.android.kotlin.screen.model.RemoteImage

class StartupData(
    var clientTheme: ClientTheme? = null,
    var loginViewContent: LoginViewContent? = null,
    var startupMessage: StartupMessage? = null,
    var deviceRecoveryState: DeviceRecoveryWaitingState? = null,
    var topRightRemoteImage: RemoteImage? = null,
    var secondaryButtonScreenUrl: String? = null,
    var registrationNeeded: Boolean = false,
    var flexStartCall: FlexHttpCall? = null,
    var authorizedContent: AuthorizedContent? = null,
    var shouldPostponeAuthenticatedDeepLinks: Boolean = false
) {
    /**
     * Only the four one-off display fields are reset; theme, login content, registration and
     * postponement flags, flex call and authorized content stay as they are.
     */
    fun clear() {
        startupMessage = null
        deviceRecoveryState = null
        topRightRemoteImage = null
        secondaryButtonScreenUrl = null
    }
}
