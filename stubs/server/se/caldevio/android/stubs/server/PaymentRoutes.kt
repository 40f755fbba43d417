// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The routes of payments: the payment nodes' screens (`payment/screens.json`, with the user's
 * customer, key and cards filled in), the attempt and confirm calls of an intent, the customer's
 * default card, a relay payment's save, and the listing of a customer's cards that Stripe's SDK
 * stand-in asks for (Stripe's `GET /v1/customers/{id}/payment_methods`). Intents and cards are kept
 * per user. As a billing stand-in it charges no card: each confirmation is declined unless a test
 * sets [paid].
 */
class PaymentRoutes private constructor(private val data: DataFiles) {

    data class Card(val id: String, val brand: String, val last4: String, val threeDSecure: Boolean)
    data class Intent(val id: String, val userId: String, val paymentMethodId: String, val relayPayload: JsonObject?, var status: String)

    /** Only tests set this: confirmations succeed instead of being declined. */
    var paid = false
    val cards = mutableMapOf<String, MutableList<Card>>()
    val defaults = mutableMapOf<String, String>()
    val intents = mutableListOf<Intent>()
    /** The payloads of the relay payments saved per user. */
    val relays = mutableMapOf<String, MutableList<JsonObject>>()

    /** A user's cards; each user starts with one card and one that asks to authenticate. */
    fun cards(userId: String) = cards.getOrPut(userId) {
        mutableListOf(Card("pm_visa_4242", "Visa", "4242", false), Card("pm_mc_3155", "Mastercard", "3155", true))
    }

    private fun intent(call: Call, id: String) =
        intents.firstOrNull { it.id == id && it.userId == call.requireUser().userId } ?: throw HttpError(404, "intent_not_found")

    private fun register(router: Router) {
        router.get("/api/payment/screen/{way}") { call ->
            val user = call.requireUser().userId
            val screen = data.json("payment/screens.json").asJsonObject.get(call.param("way")) ?: throw HttpError(404, "screen_not_found")
            Replies.json(JsonParser.parseString(screen.toString().replace("{customer_id}", "cus_$user")
                .replace("{ephemeral_key}", "ek_$user").replace("{default_payment_method_id}", defaults[user] ?: cards(user)[0].id)))
        }
        router.post("/api/payment/stripe/attempt") { call ->
            val user = call.requireUser().userId
            val body = call.json()
            val method = call.requireString(body, "payment_method_id")
            val card = cards(user).firstOrNull { it.id == method }
            if (card == null && body.get("save_card")?.asBoolean == true) cards(user) += Card(method, "Card", method.takeLast(4), false)
            val intent = Intent("pi_${intents.size + 1}", user, method, body.getAsJsonObject("relay_payload"),
                if (card?.threeDSecure == true) "requires_action" else "requires_confirmation").also { intents += it }
            Replies.json(JsonObject().apply {
                addProperty("payment_intent_id", intent.id)
                addProperty("intent_status", intent.status)
                addProperty("client_secret", "${intent.id}_secret_$method")
                addProperty("confirm_required_action_url", "/api/payment/stripe/confirm")
            })
        }
        router.post("/api/payment/stripe/confirm") { call ->
            val intent = intent(call, call.requireString(call.json(), "intent_id"))
            intent.status = if (paid) "succeeded" else "requires_payment_method"
            if (!paid) throw HttpError(402, "Your card was declined.")
            Replies.json(JsonObject().apply { addProperty("intent_status", intent.status) })
        }
        router.put("/api/payment/stripe/customer/payment_method/default") { call ->
            val user = call.requireUser().userId
            val method = call.requireString(call.json(), "payment_method_id")
            if (cards(user).none { it.id == method }) throw HttpError(404, "payment_method_not_found")
            defaults[user] = method
            Replies.json(JsonObject())
        }
        router.post("/api/payment/relay") { call ->
            relays.getOrPut(call.requireUser().userId) { mutableListOf() } += call.json()
            Replies.json(JsonObject())
        }
        // Stripe's own listing, asked for with the ephemeral key that the screens hand out.
        router.get("/v1/customers/{customer}/payment_methods") { call ->
            val user = call.param("customer").removePrefix("cus_")
            if (call.request.getHeader("Authorization") != "Bearer ek_$user") throw HttpError(401, "invalid_ephemeral_key")
            Replies.json(JsonObject().apply { add("data", Replies.gson.toJsonTree(cards(user).map {
                mapOf("id" to it.id, "card" to mapOf("brand" to it.brand, "last4" to it.last4))
            })) })
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles): PaymentRoutes = PaymentRoutes(data).also { it.register(router) }
    }
}
