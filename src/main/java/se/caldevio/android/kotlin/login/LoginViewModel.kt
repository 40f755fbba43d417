/*
 * Turns LoginViewData into three UIData events (background, main text, button) set one after
 * another on a SingleLiveEvent. LoginActivity observes it and updates the matching view for each
 * type.
 */
package se.caldevio.android.kotlin.login

import androidx.lifecycle.LiveData
import se.caldevio.android.kotlin.common.ui.BaseViewModel
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.login.model.LoginViewData
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.util.SingleLiveEvent

class LoginViewModel : BaseViewModel() {

    sealed class UIData {
        data class Background(val image: RemoteImage) : UIData()
        data class MainText(val text: XMLAttributedText) : UIData()
        data class Button(val text: String, val icon: RemoteImage) : UIData()
    }

    private val _uiData = SingleLiveEvent<UIData>()
    val uiData: LiveData<UIData> = _uiData

    /**
     * Three separate assignments are made instead of one combined object, so each event carries
     * only the data for its own view.
     */
    fun refreshUI(loginViewData: LoginViewData) {
        _uiData.value = UIData.Background(loginViewData.backgroundImage)
        _uiData.value = UIData.MainText(loginViewData.text)
        _uiData.value = UIData.Button(loginViewData.buttonTitle, loginViewData.buttonImage)
    }
}
