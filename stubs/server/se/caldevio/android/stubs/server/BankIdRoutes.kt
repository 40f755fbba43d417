// Part of the stand-in for the app's own backend server (see StubServer.kt). It also answers for BankID, the
// outside sign-in service (through GrandID), which can't be had here.
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID

/**
 * BankID login: `POST /api/user/bankid/login` starts an order (a start URL for the BankID app on
 * this device, and a QR code for one on another device), `GET /api/user/bankid/status` polls an
 * order of another device (the QR code changes at each pending poll) and
 * `POST /api/user/bankid/session` ends an order of this device once the BankID app is done. An
 * order ends when the app asks for it after [pendingPolls] pending polls: signed by [personalNumber]'s
 * user (a new session), or refused or cancelled by [outcome].
 */
class BankIdRoutes private constructor(private val state: ServerState) {

    enum class Outcome { SIGNED, FAILED, CANCELLED }

    class Order(val ref: String, val autoStartToken: String) {
        var polls = 0
    }

    /** How the orders end. */
    var outcome = Outcome.SIGNED
    /** The polls an order of another device stays pending (showing a new QR code each) before it ends. */
    var pendingPolls = 1
    /** Whose BankID signs: by default the stand-in's first user. */
    var personalNumber: String = state.users().first().personalNumber
    /** The orders under way, by reference (the app's `bank_id_session`). */
    val orders = mutableMapOf<String, Order>()

    private fun qrCode(order: Order): String {
        val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"><text>bankid.${order.autoStartToken}.${order.polls}</text></svg>"
        return Base64.getEncoder().encodeToString(svg.toByteArray())
    }

    private fun order(ref: String?): Order = orders[ref] ?: throw HttpError(404, "bankid_order_not_found")

    /** Ends [order] as [outcome] says: the session of the signing user, or an error answer. */
    private fun end(order: Order): Session {
        orders.remove(order.ref)
        return when (outcome) {
            Outcome.SIGNED -> state.createSession(state.userByPersonalNumber(personalNumber) ?: throw HttpError(400, "login_failed_info"))
            Outcome.FAILED -> throw HttpError(400, "login_failed_info")
            // LaunchController ends the login quietly on this message
            Outcome.CANCELLED -> throw HttpError(400, "user_cancelled")
        }
    }

    private fun register(router: Router) {
        router.post("/api/user/bankid/login") {
            val order = Order(UUID.randomUUID().toString(), UUID.randomUUID().toString()).also { orders[it.ref] = it }
            Replies.json(JsonObject().apply {
                addProperty("start_url", "bankid:///?autostarttoken=${order.autoStartToken}")
                addProperty("bank_id_session", order.ref)
                addProperty("qr_code", qrCode(order))
            })
        }

        router.get("/api/user/bankid/status") { call ->
            val order = order(call.query("bank_id_session"))
            if (order.polls++ < pendingPolls) {
                Replies.json(JsonObject().apply {
                    addProperty("is_logged_in", false)
                    addProperty("qr_code", qrCode(order))
                })
            } else {
                val session = end(order)
                Replies.json(JsonObject().apply {
                    addProperty("is_logged_in", true)
                    addProperty("session_id", session.id)
                })
            }
        }

        router.post("/api/user/bankid/session") { call ->
            Replies.sessionCreated(end(order(call.requireString(call.json(), "grand_id_session"))))
        }
    }

    companion object {
        fun register(router: Router, state: ServerState): BankIdRoutes = BankIdRoutes(state).also { it.register(router) }
    }
}
