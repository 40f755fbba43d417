// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/**
 * The ways into the app besides BankID (see BankIdRoutes): [way] picks the one the start's app
 * config offers. Device registration sends an SMS code to the phone (in the server's outbox, where
 * a host reads it), then registers the device's public key once the code and the key's signature
 * check out: for the phone's user (EXISTING), or for a new user made from the answers to the
 * user details form of `register_form.json` (NEW until they are sent). The login screen's waiting
 * text comes from `waitingtext.json`, per language.
 * A further device of an account is registered only after a check: the account's password on the
 * `password_untrusted` screen (its endpoint names the registration), or without a password an
 * identity check and support's approval (see MiscRoutes). A registered device whose lock screen
 * can't be used logs in with its user's password on the `password_trusted` screen.
 * SSO: the `sso` screen leads to the organisation's identity provider (outside; [ssoCode] is its
 * part), whose redirect's code the login call turns into a session.
 */
class LoginRoutes private constructor(private val state: ServerState, private val start: StartRoutes, private val misc: MiscRoutes) {

    enum class Way { BANKID, DEVICE, SSO, VITALITY }

    /** The way to log in that the start's app config offers (the Log in button's). */
    var way = Way.BANKID
        set(value) {
            field = value
            start.appConfigSettings.addProperty("bankid_login_enabled", value == Way.BANKID)
            start.appConfigSettings.addProperty("device_registration_enabled", value == Way.DEVICE)
            if (value == Way.SSO) start.appConfigSettings.add("sso_login", ssoLogin()) else start.appConfigSettings.remove("sso_login")
            if (value == Way.VITALITY) start.appConfigSettings.add("vitality_login", vitalityLogin) else start.appConfigSettings.remove("vitality_login")
        }

    /** The codes the identity provider gave, for the user it logged in, until one is used. */
    private val ssoCodes = mutableMapOf<String, User>()

    /** The identity provider's part: it logs [user] in and sends them back with this code. */
    fun ssoCode(user: User): String = UUID.randomUUID().toString().also { ssoCodes[it] = user }

    /** How an SSO login starts: its screen, then the login call that the redirect's query finishes. */
    private fun ssoLogin() = JsonParser.parseString("""{"type": "external",
        "screen_http_call": {"url": "/api/view/screen/sso", "method": "GET"},
        "login_http_call": {"url": "/api/user/sso/login", "method": "POST"}}""")

    /** Vitality's login: its provider, whose redirect's code the same login call as SSO's turns into a session. */
    private val vitalityLogin = JsonParser.parseString("""{
        "primary": {"url": "https://vitality.example/authorize?redirect_uri=kry%3A%2F%2Fvitality", "resource": "/api/user/sso/login"},
        "secondary": {"url": "https://vitality.example/register", "resource": "/api/user/sso/login"}}""")

    /** The codes sent to register a device, by phone number, until one is used. */
    private val registerCodes = mutableMapOf<String, String>()

    /** The registrations waiting for their user's password, by the token their screen names. */
    private val passwordChecks = mutableMapOf<String, User>()

    /** A session for [user] when [password] is theirs, else the app's wrong-password error. */
    private fun passwordLogin(user: User?, password: String) =
        if (user != null && user.password.isNotEmpty() && password == user.password) Replies.sessionCreated(state.createSession(user))
        else throw HttpError(400, "wrong_password", vlError = HttpError.VlError("wrong_password", "Wrong password", "That is not your password.", "Try again"))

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
            // the registration screen shows the message as it is
            if (registerCodes[phone] != call.requireString(body, "code")) throw HttpError(400, "That is not the code we sent. Check the text message and try again.")
            val publicKey = call.requireString(body, "public_key")
            val signed = call.requireString(body, "timestamp") + ":" + call.requireString(body, "phone_number")
            if (!CoreRoutes.verifies(publicKey, signed, call.requireString(body, "signature"))) throw HttpError(401, "This phone could not be verified. Try again.")
            val details = body.getAsJsonObject("user_details")
            val user = state.users().firstOrNull { it.phone == phone } ?: details?.let { newUser(phone, it) }
                ?: return@post Replies.json(JsonObject().apply { addProperty("state", "NEW") })
            registerCodes.remove(phone)
            if (state.devicesOf(user).isNotEmpty()) return@post Replies.json(JsonObject().apply {
                val token = UUID.randomUUID().toString()
                if (user.password.isNotEmpty()) {
                    passwordChecks[token] = user
                    addProperty("state", "PASSWORD_REQUIRED")
                    addProperty("enter_password_screen_resource", "/api/view/screen/password_untrusted?registration=$token")
                } else {
                    val deviceId = UUID.randomUUID().toString()
                    addProperty("state", "VERIFICATION_REQUIRED")
                    addProperty("device_id", deviceId)
                    add("ixsafen", JsonObject().apply { addProperty("sdk_token", token); addProperty("applicant_id", misc.newApplicant(deviceId, user)) })
                }
            })
            val device = state.registerDevice(UUID.randomUUID().toString(), publicKey, user)
            Replies.json(JsonObject().apply {
                addProperty("state", "EXISTING")
                addProperty("session_id", state.createSession(user).id)
                addProperty("device_id", device.id)
            })
        }
    }

    /**
     * The password screens' endpoints. The app posts `{password, device_id}` with no session yet:
     * the untrusted screen's path names its registration; a trusted device is the registered device
     * that `device_id` names, and the password must be its user's.
     */
    private fun registerPasswords(router: Router) {
        router.post("/api/user/password/untrusted/{registration}") { call ->
            passwordLogin(passwordChecks[call.param("registration")], call.requireString(call.json(), "password"))
                .also { passwordChecks.remove(call.param("registration")) }
        }
        // `kry://sso?provider=` links: the login of a known provider
        router.post("/api/view/sso/deeplink") { call ->
            if (call.json().get("provider")?.asString != "caldevio") throw HttpError(404, "provider_not_found")
            Replies.json(ssoLogin())
        }
        // The redirect's code gives a session, and a screen whose load action relaunches with it
        router.post("/api/user/sso/login") { call ->
            val user = ssoCodes.remove(call.requireString(call.json(), "code")) ?: throw HttpError(401, "invalid_code")
            val session = state.createSession(user)
            Replies.json(JsonParser.parseString("""{"screen_name": "sso_done", "parts": [],
                "on_load_action": {"type": "update_session", "data": {"id": "${session.id}", "relaunch": true}}}"""))
        }
        router.post("/api/user/password/trusted") { call ->
            val body = call.json()
            passwordLogin(body.get("device_id")?.asString?.let { state.device(it) }?.user, call.requireString(body, "password"))
        }
    }

    /** A user made from the answers to the user details form (`fields`: `{id, value}`). */
    private fun newUser(phone: String, details: JsonObject): User {
        val answers = details.getAsJsonArray("fields").associate { it.asJsonObject["id"].asString to it.asJsonObject["value"]?.asString.orEmpty() }
        return state.addUser("", "", phone, answers["name"].orEmpty(), answers["email"].orEmpty())
    }

    companion object {
        fun register(router: Router, state: ServerState, start: StartRoutes, misc: MiscRoutes): LoginRoutes =
            LoginRoutes(state, start, misc).also { it.way = Way.BANKID; it.register(router); it.registerPasswords(router) }
    }
}
