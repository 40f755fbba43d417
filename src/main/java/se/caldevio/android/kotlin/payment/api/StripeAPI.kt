package se.caldevio.android.kotlin.payment.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.model.APIError

/**
 * The server's Stripe endpoints for customer keys and source (card) charges.
 */
interface StripeAPI {
    /**
     * The customer's ephemeral key for the Stripe SDK's [apiVersion], as the key's JSON text.
     */
    fun fetchEphemeralKey(apiVersion: String, success: (String) -> Unit, error: (APIError) -> Unit)

    /**
     * Charges [sourceId] with the purchase's [payload]; a [sourceToSave] is kept as the customer's
     * card.
     */
    fun charge(sourceId: String, sourceToSave: String?, payload: JsonObject?,
               success: () -> Unit, error: (APIError) -> Unit)

    /**
     * The source's id and its status as Stripe names it.
     */
    fun status(sourceId: String, success: (String, String) -> Unit, error: (APIError) -> Unit)
}
