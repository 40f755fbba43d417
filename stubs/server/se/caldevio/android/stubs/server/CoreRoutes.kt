// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * The user and session routes that the app's core layer calls: heartbeat, user data, session
 * check, logout, login by personal number + password + SMS code, and device login (a request
 * signed with the key of a registered device).
 */
object CoreRoutes {

    /** Fields of the user that `POST /api/user` may not change. */
    private val FIXED_FIELDS = setOf("user_id", "kryId", "personal_number", "password", "phone")

    fun register(router: Router) {
        router.put("/api/user/heartbeat") { call ->
            call.requireSession().lastHeartbeatAt = System.currentTimeMillis()
            Replies.json(JsonObject())
        }

        router.get("/api/user") { call ->
            Replies.json(call.requireUser().toJson())
        }

        router.post("/api/user") { call ->
            val user = call.requireUser()
            for ((key, value) in call.json().entrySet()) {
                if (key !in FIXED_FIELDS) user.profile.add(key, value)
            }
            Replies.json(user.toJson())
        }

        router.get("/api/user/session") { call ->
            val session = call.requireSession()
            Replies.json(JsonObject().apply {
                addProperty("active", true)
                addProperty("user_id", session.user.userId)
            })
        }

        router.post("/api/user/logout") { call ->
            call.state.endSession(call.requireSession().id)
            Replies.json(JsonObject())
                .addHeader("Set-Cookie", "${Call.SESSION_COOKIE}=; Path=/; Max-Age=0")
        }

        router.post("/api/user/login/password") { call ->
            val user = passwordUser(call, call.json())
            call.state.sendLoginCode(user)
            Replies.json(JsonObject().apply { addProperty("sms_sent", true) })
        }

        router.post("/api/user/login/sms") { call ->
            val body = call.json()
            val user = passwordUser(call, body)
            when (call.state.checkLoginCode(user, call.requireString(body, "code"))) {
                ServerState.CodeCheck.OK -> Replies.sessionCreated(call.state.createSession(user))
                ServerState.CodeCheck.WRONG -> throw dialogError(400, "That is not the code we sent. Try again.")
                // BankIdController ends the login on this text
                ServerState.CodeCheck.TOO_MANY_FAILURES -> throw dialogError(400, "Too many failed attempts")
            }
        }

        router.post("/api/device/login") { call ->
            val body = call.json()
            val deviceId = call.requireString(body, "device_id")
            // A device the server doesn't know (any more) must stop trying: the app kills its key
            val device = call.state.device(deviceId) ?: throw HttpError(
                401, "device_not_registered", vlError = HttpError.VlError(
                    "kill_device", "Device removed", "This device is no longer registered. Log in again.", "OK"
                )
            )
            if (!verifies(device.publicKey, call.requireString(body, "timestamp") + ":" + deviceId, call.requireString(body, "signature"))) {
                throw HttpError(401, "invalid_signature", vlError = HttpError.VlError(
                    "invalid_signature", "Login failed", "The device could not be verified.", "Try again"
                ))
            }
            Replies.sessionCreated(call.state.createSession(device.user))
        }
    }

    /**
     * Whether [signature] (Base64 DER, SHA256withECDSA) signs [text] with [publicKey] (Base64 X.509, EC).
     */
    fun verifies(publicKey: String, text: String, signature: String): Boolean = runCatching {
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(text.toByteArray())
            verify(Base64.getDecoder().decode(signature))
        }
    }.getOrDefault(false)

    /** The user whose personal number and password the body holds, or a 401 answer. */
    private fun passwordUser(call: Call, body: JsonObject): User {
        val user = call.state.userByPersonalNumber(call.requireString(body, "personal_number"))
        if (user == null || user.password != call.requireString(body, "password")) {
            throw dialogError(401, "Wrong personal number or password.")
        }
        return user
    }

    /** An error of the password and SMS code dialogs, whose BankIdController reads the message as `{"error": text}`. */
    private fun dialogError(status: Int, text: String) = HttpError(status, JsonObject().apply { addProperty("error", text) }.toString())
}
