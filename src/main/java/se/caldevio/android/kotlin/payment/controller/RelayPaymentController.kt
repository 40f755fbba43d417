/*
 * Posts a relay payload to a caller-given save URL and reports to a PaymentControllerListener. It
 * first signals an update with true, then reports either success or the error from the request.
 */
package se.caldevio.android.kotlin.payment.controller

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.payment.model.PaymentControllerListener
import se.caldevio.android.kotlin.screen.model.ActionData

class RelayPaymentController(val listener: PaymentControllerListener) {

    private val api = RelayPaymentAPI()

    fun launch(paymentParameters: PaymentParameters): Boolean {
        listener.onPaymentUpdate(true)

        api.post(paymentParameters.saveUrl, paymentParameters.payload,
                {
                    listener.onPaymentSuccess()
                },
                {
                    listener.onError(it)
                })

        // Returns true whatever the request's outcome, which arrives only through the listener.
        return true
    }

    data class PaymentParameters(val saveUrl: String, val payload: JsonObject) : ActionData()

}
