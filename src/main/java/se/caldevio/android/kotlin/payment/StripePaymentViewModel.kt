package se.caldevio.android.kotlin.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.payment.model.StripeCardResult

/**
 * Where the add-card screen is: creating the card's source, given up with a message, or done.
 */
sealed class StripePaymentState

object CreatingSource : StripePaymentState()

data class Cancel(val message: String?) : StripePaymentState()

data class Done(val cardResult: StripeCardResult) : StripePaymentState()

/**
 * Turns the typed card into a Stripe source with the given publishable key.
 */
class StripePaymentViewModel(private val publishableKey: String) : ViewModel() {

    private val _state = MutableLiveData<StripePaymentState?>()
    val state: LiveData<StripePaymentState?> = _state

    private val stripe by lazy { Stripe(KryApplication.appContext, publishableKey) }

    fun getSource(cardParams: CardParams, saveCard: Boolean) {
        _state.value = CreatingSource
        stripe.createSource(SourceParams.createCardParams(cardParams), object : ApiResultCallback<Source> {
            override fun onSuccess(result: Source) {
                // A source without an id can't be charged, so it ends the screen like an error.
                _state.value = result.id?.let { Done(StripeCardResult(it, saveCard)) } ?: Cancel("source has no id")
            }

            override fun onError(e: Exception) {
                _state.value = Cancel(e.message)
            }
        })
    }
}

class StripePaymentViewModelFactory(private val publishableKey: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StripePaymentViewModel(publishableKey) as T
}
