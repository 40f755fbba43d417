/*
 * Submits device recovery requests signed with the device key and reports their progress through
 * RxJava subjects. Two state properties push every new value to a matching PublishSubject, so
 * subscribers see only the changes made after they subscribe. fetchDeviceRecoveryWaitingState and
 * submitDeviceRecovery go through DeviceRecoveryAPI and update those properties. The trusted and
 * untrusted variants post through AccountRecoveryAPI and relaunch the app on success. Every failed
 * API call is reported on deviceRecoveryCompletedSubject as a
 * DeviceRecoverySubmissionCompletedWithError.
 */
package se.caldevio.android.kotlin.devicerecovery

import io.reactivex.rxjava3.subjects.PublishSubject

import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.accountrecovery.api.AccountRecoveryAPI
import se.caldevio.android.kotlin.accountrecovery.model.ixsafen.TrustedDeviceIxsafenSubmitBody
import se.caldevio.android.kotlin.accountrecovery.model.ixsafen.UntrustedDeviceIxsafenSubmitBody
import se.caldevio.android.kotlin.devicerecovery.api.DeviceRecoveryAPI
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompleted
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompletedSuccessfully
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompletedWithError
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryRequestModel
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState
import se.caldevio.android.kotlin.util.KeyUtil

class DeviceRecoveryManager() {

    private val api = AccountRecoveryAPI()

    companion object {
        // Returns the one shared instance, which is created when the companion object is
        // initialised.
        fun get() = instance
        private val instance = DeviceRecoveryManager()
    }

    /**
     * Only submitDeviceRecovery changes this value, so the trusted and untrusted submits never
     * show a loading state.
     */
    private var loadingState = LoadingState.IDLE
        set(value) {
            field = value
            loadingStateSubject.onNext(value)
        }

    var deviceRecoveryState: DeviceRecoveryWaitingState =
        DeviceRecoveryWaitingState(DeviceRecoveryWaitingState.Status.NONE, null)
        set(value) {
            field = value
            deviceRecoveryStateSubject.onNext(value)
        }

    /**
     * A PublishSubject does not replay, so a late subscriber misses the values sent before it
     * subscribed.
     */
    val loadingStateSubject: PublishSubject<LoadingState> = PublishSubject.create()
    val deviceRecoveryStateSubject: PublishSubject<DeviceRecoveryWaitingState> =
        PublishSubject.create()
    val deviceRecoveryCompletedSubject: PublishSubject<DeviceRecoverySubmissionCompleted> =
        PublishSubject.create()

    fun fetchDeviceRecoveryWaitingState() {
        // A success only replaces deviceRecoveryState. A failure goes out as a completion error,
        // even though nothing was submitted.
        DeviceRecoveryAPI.getDeviceRecoveryStatus(onSuccess = {
            deviceRecoveryState = it
        }, onFailure = {
            deviceRecoveryCompletedSubject.onNext(DeviceRecoverySubmissionCompletedWithError(it))
        })
    }

    fun submitDeviceRecovery(
        applicantId: String,
        deviceRegister: DeviceRegister,
        sdkToken: String,
    ) {
        val timestamp = System.currentTimeMillis()
        // For timestamp 1000 and phone number 123, the signed message is "1000:123".
        val message = "$timestamp:${deviceRegister.phoneNumber}"
        // If signing gives null, the method returns quietly. No loading state is set and no event
        // is sent.
        val signature = KeyUtil().sign(message) ?: return

        val requestModel =
            DeviceRecoveryRequestModel(
                deviceRegister.phoneNumber,
                deviceRegister.countryCode,
                deviceRegister.authCode,
                KeyUtil().base64PublicKey(),
                timestamp,
                signature,
                applicantId,
                sdkToken
            )

        // Loading is set before the request starts, and both callbacks set it back to IDLE.
        loadingState = LoadingState.LOADING
        DeviceRecoveryAPI.postDeviceRecoveryRequest(
            "/api/user/recovery/submit",
            requestModel,
            onSuccess = {
                loadingState = LoadingState.IDLE
                deviceRecoveryCompletedSubject.onNext(DeviceRecoverySubmissionCompletedSuccessfully)
                deviceRecoveryState =
                    DeviceRecoveryWaitingState(DeviceRecoveryWaitingState.Status.PENDING, null)
            },
            onFailure = {
                loadingState = LoadingState.IDLE
                deviceRecoveryCompletedSubject.onNext(DeviceRecoverySubmissionCompletedWithError(it))
            }
        )
    }

    fun submitTrustedDeviceRecovery(
        endpoint: String,
        applicantId: String,
        sdkToken: String,
    ) {
        val timestamp = System.currentTimeMillis()
        // This message binds the applicant id with a fixed suffix, for example
        // "1000:abc:ixsafen-recovery".
        val message = "$timestamp:${applicantId}:ixsafen-recovery"
        // A null signature ends the call with no event, just as in submitDeviceRecovery.
        val signature = KeyUtil().sign(message) ?: return
        val body = TrustedDeviceIxsafenSubmitBody(
            timestamp = timestamp,
            signature = signature,
            applicantId = applicantId,
            sdkToken = sdkToken
        )
        api.postIxsafenRecovery(endpoint, body, {
            // A success relaunches the app instead of sending a completion event or changing
            // deviceRecoveryState.
            AppManager.get().relaunch(false)
        }, {
            deviceRecoveryCompletedSubject.onNext(DeviceRecoverySubmissionCompletedWithError(it))
        })
    }

    fun submitUntrustedDeviceRecovery(
        endpoint: String,
        applicantId: String,
        deviceRegister: DeviceRegister,
        sdkToken: String,
    ) {
        val timestamp = System.currentTimeMillis()
        // The same "timestamp:phone" message format is used as in submitDeviceRecovery.
        val message = "$timestamp:${deviceRegister.phoneNumber}"
        val signature = KeyUtil().sign(message) ?: return

        val body = UntrustedDeviceIxsafenSubmitBody(
            phoneNumber = deviceRegister.phoneNumber,
            countryCode = deviceRegister.countryCode,
            otcToken = deviceRegister.authCode,
            publicKey = KeyUtil().base64PublicKey(),
            timestamp = timestamp,
            signature = signature,
            applicantId = applicantId,
            sdkToken = sdkToken
        )

        api.postIxsafenRecovery(endpoint, body, {
            AppManager.get().relaunch(false)
        }, {
            deviceRecoveryCompletedSubject.onNext(DeviceRecoverySubmissionCompletedWithError(it))
        })
    }

    enum class LoadingState() {
        LOADING,
        IDLE
    }
}
