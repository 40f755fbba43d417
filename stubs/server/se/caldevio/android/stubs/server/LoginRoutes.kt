// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import java.util.UUID

/**
 * The ways into the app besides BankID (see BankIdRoutes): [way] picks the one the start's app
 * config offers. Device registration sends an SMS code to the phone (in the server's outbox, where
 * a host reads it), then registers the device's public key once the code and the key's signature
 * check out: for the phone's user (EXISTING), or for a new user made from the answers to the
 * user details form of `register_form.json` (NEW until they are sent). The login screen's waiting
 * text comes from `waitingtext.json`, per language.
 */
class LoginRoutes private constructor(private val state: ServerState, private val start: StartRoutes) {

    enum class Way { BANKID, DEVICE }

    /** The way to log in that the start's app config offers (the Log in button's). */
    var way = Way.BANKID
        set(value) {
            field = value
            start.appConfigSettings.addProperty("bankid_login_enabled", value == Way.BANKID)
            start.appConfigSettings.addProperty("device_registration_enabled", value == Way.DEVICE)
        }

    /** The codes sent to register a device, by phone number, until one is used. */
    private val registerCodes = mutableMapOf<String, String>()

    private fun phone(call: Call, body: JsonObject): String =
        "+" + call.requireString(body, "country_code").trimStart('+') + call.requireString(body, "phone_number").replace(" ", "").trimStart('0')

    private fun register(router: Router) {
        // The login screen's disclaimer, in the language asked for
        router.get("/api/view/waitingtext") { call ->
            val text = state.data.json("waitingtext.json").asJsonObject.get(call.query("language") ?: "")
                ?: throw HttpError(404, "language_not_found")
            Replies.json(JsonObject().apply { add("html_text", text) })
        }

        router.get("/api/device/register/form") { Replies.json(state.data.json("register_form.json")) }

        router.post("/api/device/register/code") { call ->
            val phone = phone(call, call.json())
            registerCodes[phone] = state.sendCode(phone, "Your code")
            Replies.json(JsonObject())
        }

        router.post("/api/device/register") { call ->
            val body = call.json()
            val phone = phone(call, body)
            if (registerCodes[phone] != call.requireString(body, "code")) throw HttpError(400, "wrong_sms_code")
            val publicKey = call.requireString(body, "public_key")
            val signed = call.requireString(body, "timestamp") + ":" + call.requireString(body, "phone_number")
            if (!CoreRoutes.verifies(publicKey, signed, call.requireString(body, "signature"))) throw HttpError(401, "invalid_signature")
            val details = body.getAsJsonObject("user_details")
            val user = state.users().firstOrNull { it.phone == phone } ?: details?.let { newUser(phone, it) }
                ?: return@post Replies.json(JsonObject().apply { addProperty("state", "NEW") })
            registerCodes.remove(phone)
            val device = state.registerDevice(UUID.randomUUID().toString(), publicKey, user)
            Replies.json(JsonObject().apply {
                addProperty("state", "EXISTING")
                addProperty("session_id", state.createSession(user).id)
                addProperty("device_id", device.id)
            })
        }
    }

    /** A user made from the answers to the user details form (`fields`: `{id, value}`). */
    private fun newUser(phone: String, details: JsonObject): User {
        val answers = details.getAsJsonArray("fields").associate { it.asJsonObject["id"].asString to it.asJsonObject["value"]?.asString.orEmpty() }
        return state.addUser("", "", phone, answers["name"].orEmpty(), answers["email"].orEmpty())
    }

    companion object {
        fun register(router: Router, state: ServerState, start: StartRoutes): LoginRoutes =
            LoginRoutes(state, start).also { it.way = Way.BANKID; it.register(router) }
    }
}
