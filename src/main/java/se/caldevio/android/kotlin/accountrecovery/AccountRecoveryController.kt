/*
 * Sends account recovery requests signed with this device's key and reacts to the outcome. Both
 * paths sign a string that begins with the current time in milliseconds and post a body to the
 * given endpoint. On success the app relaunches, and on failure an error event goes out on the
 * event bus. The trusted path signs the nonce and applicant id, while the untrusted path signs the
 * nonce and phone number and also sends the registration details and public key.
 */
package se.caldevio.android.kotlin.accountrecovery

import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.accountrecovery.api.AccountRecoveryAPI
import se.caldevio.android.kotlin.accountrecovery.model.ixsafen.TrustedDeviceIxsafenSubmitBody
import se.caldevio.android.kotlin.accountrecovery.model.ixsafen.UntrustedDeviceIxsafenSubmitBody
import se.caldevio.android.kotlin.devicerecovery.DeviceRegister
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompletedWithError
import se.caldevio.android.kotlin.post
import se.caldevio.android.kotlin.util.KeyUtil

object AccountRecoveryController {
    /**
     * Created once with the singleton and shared by both submit methods.
     */
    private val api = AccountRecoveryAPI()

    fun submitTrustedDeviceRecovery(endpoint: String, applicantId: String) {
        // The same millisecond value goes into the signed string and the body. Example: nonce 1000
        // and applicantId "a1" sign "1000:a1:ixsafen-recovery".
        val nonce = System.currentTimeMillis()
        val data = "$nonce:$applicantId:ixsafen-recovery"
        val sig = KeyUtil().sign(data)
        // A null signature sends nothing and posts no event, so the caller gets no success or
        // failure signal.
        if (sig != null) {
            val body = TrustedDeviceIxsafenSubmitBody(nonce, sig, applicantId)
            api.postIxsafenRecovery(
                endpoint,
                body,
                success = { AppManager.get().relaunch(false) },
                failure = { post(DeviceRecoverySubmissionCompletedWithError(it)) },
            )
        }
    }

    fun submitUntrustedDeviceRecovery(endpoint: String, applicantId: String, deviceRegister: DeviceRegister) {
        val nonce = System.currentTimeMillis()
        // Unlike the trusted path, the signed string has no applicant id or suffix. Example: nonce
        // 1000 and phone number "123" sign "1000:123", while applicantId still goes into the body.
        val data = "$nonce:${deviceRegister.phoneNumber}"
        val sig = KeyUtil().sign(data)
        if (sig != null) {
            val body = UntrustedDeviceIxsafenSubmitBody(
                deviceRegister.phoneNumber,
                deviceRegister.countryCode,
                deviceRegister.authCode,
                KeyUtil().base64PublicKey(),
                nonce,
                sig,
                applicantId,
            )

            api.postIxsafenRecovery(
                endpoint,
                body,
                success = { AppManager.get().relaunch(false) },
                failure = { post(DeviceRecoverySubmissionCompletedWithError(it)) },
            )
        }
    }
}
