package se.caldevio.android.kotlin.accountrecovery.ui

import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import se.caldevio.android.kotlin.accountrecovery.api.AccountRecoveryAPI
import se.caldevio.android.kotlin.accountrecovery.model.ixsafen.IxsafenRecoveryRequired
import se.caldevio.android.kotlin.accountrecovery.model.password.SetPasswordModel
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.action.SubmitPasswordAction
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.kotlin.util.SingleLiveEvent

/**
 * The password screen of a trusted device that can't use its lock screen: the screen's password
 * is posted here, and the answer either logs the user in (relaunch) or asks for an identity check
 * through ixsafen first.
 */
class TrustedDevicePasswordViewModel(private val api: AccountRecoveryAPI) : ScreenViewModel(FlexContext()) {

    sealed class UIAction {
        object Relaunch : UIAction()
        data class LaunchIxsafen(val body: IxsafenRecoveryRequired) : UIAction()
        data class Error(val error: APIError) : UIAction()
    }

    private val _uiAction = SingleLiveEvent<UIAction>()
    val uiAction: LiveData<UIAction> = _uiAction

    override fun handleActionEvent(actionEvent: ActionEvent) {
        val action = actionEvent.action
        val data = (action as? SubmitPasswordAction)?.data
        if (data == null) {
            super.handleActionEvent(actionEvent)
            return
        }
        val password = getInputsPayload(listOf(data.passwordInputId))[data.passwordInputId] as? String ?: return
        api.postPassword(data.submitEndpoint, SetPasswordModel(password, Device.get().id), ::onPasswordAccepted) {
            _uiAction.value = UIAction.Error(it)
        }
    }

    /**
     * An answer with `ixsafen` and `submit_endpoint` asks for the identity check; any other
     * answer means the password was enough.
     */
    private fun onPasswordAccepted(answer: JsonObject) {
        _uiAction.value = if (answer.has("ixsafen") && answer.has("submit_endpoint")) {
            UIAction.LaunchIxsafen(GsonInstance.default.fromJson(answer, IxsafenRecoveryRequired::class.java))
        } else {
            UIAction.Relaunch
        }
    }
}
