package se.caldevio.android.kotlin.login.bankid

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import se.caldevio.android.kotlin.common.ui.BaseViewModel

/**
 * Holds the QR code of an external BankID login (BankID on another device), which changes while
 * the login is polled, and tells the poller once the screen is gone.
 */
class BankIdViewModel : BaseViewModel() {

    private val _qrCode = MutableLiveData<String>()
    val qrCode: LiveData<String> = _qrCode

    private var cleared = false

    /**
     * Called from the poll's callbacks on the main thread.
     */
    fun newQrCode(qrCode: String) {
        _qrCode.value = qrCode
    }

    fun isCleared(): Boolean = cleared

    override fun onCleared() {
        super.onCleared()
        cleared = true
    }
}
