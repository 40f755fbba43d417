/*
 * Results reach the screen in two ways: loading and errors go through the base UI state, and
 * one-off steps go through uiAction. The start call runs once in init; its answer stores the
 * status call and either launches the BankID app or reports it missing. Polling is gated by three
 * flags: resumed follows onResume and onPause, polling keeps calls from overlapping, and finished
 * stops everything after completion, failure, an error or clearing.
 */
package se.caldevio.android.kotlin.flex.nodes.bankidsigning

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.ui.BaseViewModel
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.login.bankid.BankIdController
import se.caldevio.android.utils.SingleLiveEvent

/**
 * A BankID signing: [startCall] starts it and answers the BankID app's autostart URL and the call
 * that tells how the signing goes. That call is repeated while the screen is resumed, until the
 * signing is complete (then the answer's navigation runs) or has failed.
 */
class BankIdSigningViewModel(
    startCall: FlexHttpCall,
    private val flexContext: FlexContext
) : BaseViewModel() {

    sealed class UIAction {
        data class LaunchBankId(val url: String) : UIAction()
        object BankIdUnavailable : UIAction()
        data class Finish(val navigation: FlexNavigation?) : UIAction()
    }

    data class StartResponse(val autoStartUrl: String, val statusCall: FlexHttpCall)

    data class StatusResponse(
        val status: String,
        val navigation: FlexNavigation? = null,
        val message: String? = null
    )

    private val _uiAction = SingleLiveEvent<UIAction>()
    val uiAction: LiveData<UIAction> get() = _uiAction

    /**
     * Bound to the main looper, so delayed polls run on the thread that sets the LiveData values.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var statusCall: FlexHttpCall? = null
    private var resumed = false
    private var polling = false
    private var finished = false

    init {
        _uiState.value = UIState.Loading
        startCall.execute(this, StartResponse::class.java, flexContext, success = {
            _uiState.value = UIState.Idle
            statusCall = it.statusCall
            _uiAction.value = if (BankIdController.isBankIDInstalled()) {
                UIAction.LaunchBankId(it.autoStartUrl)
            } else {
                UIAction.BankIdUnavailable
            }
            pollIfResumed()
        }, error = ::onError)
    }

    fun onResume() {
        resumed = true
        pollIfResumed()
    }

    fun onPause() {
        resumed = false
        // Drops a pending delayed poll; a status call already in flight still answers, and the
        // poll onStatus may post then returns at once while resumed is false, until onResume
        // starts it again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCleared() {
        super.onCleared()
        finished = true
        handler.removeCallbacksAndMessages(null)
    }

    private fun pollIfResumed() {
        // Returns while the start call has not answered; its success callback calls this itself,
        // so a screen resumed earlier starts polling then.
        val call = statusCall ?: return
        if (!resumed || polling || finished) {
            return
        }
        polling = true
        call.execute(this, StatusResponse::class.java, flexContext, success = {
            polling = false
            onStatus(it)
        }, error = {
            polling = false
            onError(it)
        })
    }

    private fun onStatus(response: StatusResponse) {
        // Any status other than complete or failed asks again after POLL_DELAY_MS, so an answer at
        // 0 s brings the next call at about 2 s plus the call's own time.
        when (response.status) {
            STATUS_COMPLETE -> {
                finished = true
                _uiAction.value = UIAction.Finish(response.navigation)
            }
            STATUS_FAILED -> {
                finished = true
                _uiState.value = UIState.Error(response.message)
            }
            else -> handler.postDelayed(::pollIfResumed, POLL_DELAY_MS)
        }
    }

    /**
     * Marking finished stops all later polls; after a failed start call statusCall is still null,
     * so none could run anyway.
     */
    private fun onError(error: APIError) {
        finished = true
        _uiState.value = UIState.Error(error.message, error.title)
    }

    companion object {
        const val STATUS_COMPLETE = "complete"
        const val STATUS_FAILED = "failed"
        const val POLL_DELAY_MS = 2000L
    }
}
