// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/**
 * The routes of the misc area: the country list, the inbox (list, unread badge, viewed, delete,
 * email copy), device recovery (submit, status), push tokens and vital signs reports. Each server keeps its own inboxes, copied
 * from `inbox.json` per user, and its own recovery requests: one per identity check that a device
 * registration asked for ([newApplicant]); approving it registers that device. The submit's answer
 * gives the asking device a session cookie that names its request, and the status answers that one.
 */
class MiscRoutes private constructor(private val state: ServerState) {
    private val data = state.data

    /** A device recovery request; support decides it through [decide]. [id] is the cookie of the device that asked. */
    class RecoveryRequest(val phoneNumber: String, val applicantId: String, val device: RegisteredDevice, var status: String = "pending") {
        val id = "recovery-" + UUID.randomUUID()
    }

    /** The identity checks asked for, by applicant id: the device id to register and its user. */
    private val applicants = mutableMapOf<String, Pair<String, User>>()

    fun newApplicant(deviceId: String, user: User): String =
        "applicant-" + UUID.randomUUID().toString().substring(0, 8).also { applicants["applicant-$it"] = deviceId to user }

    private val inboxes = mutableMapOf<String, JsonArray>()
    private val sentCopies = mutableListOf<Pair<String, String>>()
    val recoveryRequests = mutableListOf<RecoveryRequest>()
    /** The push tokens the app sent: user id (or device id, without a session) to its token. */
    val notificationTokens = mutableMapOf<String, String>()
    /** The vital signs reports received, newest last. */
    val vitalSigns = mutableListOf<JsonObject>()

    /** The messages in [user]'s inbox now. */
    fun inbox(user: User): JsonArray = inboxes.getOrPut(user.userId) {
        data.json("inbox.json").asJsonObject.getAsJsonArray(user.userId)?.deepCopy() ?: JsonArray()
    }

    private fun message(call: Call): JsonObject {
        val inbox = inbox(call.requireUser())
        return inbox.map { it.asJsonObject }.firstOrNull {
            it.get("source").asString == call.param("source") && it.get("id").asString == call.param("id")
        } ?: throw HttpError(404, "message_not_found")
    }

    /** The email copies sent, as (user id, message id). */
    fun sentCopies(): List<Pair<String, String>> = sentCopies.toList()

    /** The messages that [userId]'s inbox holds now. */
    fun messages(userId: String): List<JsonObject> = inboxes[userId]?.map { it.asJsonObject } ?: emptyList()

    /** Support's answer to the latest request of [phoneNumber]: "approved" or "denied". */
    fun decide(phoneNumber: String, status: String) {
        val request = recoveryRequests.last { it.phoneNumber == phoneNumber }.also { it.status = status }
        if (status == "approved") request.device.let { state.registerDevice(it.id, it.publicKey, it.user) }
    }

    private fun register(router: Router) {
        router.get("/api/view/countries") { Replies.json(data.json("countries.json")) }

        router.get("/api/view/inbox/messages") { call ->
            // the senders' images are served at this server's own address
            val messages = inbox(call.requireUser()).toString().replace("{server}", "http://127.0.0.1:${call.request.requestUrl!!.port}")
            Replies.json(JsonObject().apply { add("messages", JsonParser.parseString(messages)) })
        }
        router.get("/api/view/badge") { call ->
            val unread = inbox(call.requireUser()).count { !it.asJsonObject.get("read").asBoolean }
            Replies.json(JsonObject().apply { addProperty("count", unread) })
        }
        router.post("/api/view/inbox/messages/viewed/{source}/{id}") { call ->
            message(call).addProperty("read", true)
            Replies.json(JsonObject())
        }
        router.delete("/api/view/inbox/messages/{source}/{id}") { call ->
            inbox(call.requireUser()).remove(message(call))
            Replies.json(JsonObject())
        }
        router.get("/api/user/email/copy/{id}") { call ->
            val user = call.requireUser()
            val message = inbox(user).map { it.asJsonObject }.firstOrNull { it.get("id").asString == call.param("id") }
                ?: throw HttpError(404, "message_not_found")
            if (message.getAsJsonObject("content")?.get("can_send_copy")?.asBoolean != true) {
                throw HttpError(400, "send_email_copy_not_allowed")
            }
            sentCopies += user.userId to call.param("id")
            Replies.json(JsonObject())
        }

        router.post("/api/user/recovery/submit") { call ->
            val body = call.json()
            for (field in listOf("country_code", "otc_token", "sdk_token")) call.requireString(body, field)
            val phone = call.requireString(body, "phone_number")
            val publicKey = call.requireString(body, "public_key")
            val signed = call.requireString(body, "timestamp") + ":" + phone
            if (!CoreRoutes.verifies(publicKey, signed, call.requireString(body, "signature"))) throw HttpError(401, "invalid_signature")
            val applicantId = call.requireString(body, "applicant_id")
            val (deviceId, user) = applicants[applicantId] ?: throw HttpError(404, "applicant_not_found")
            val request = RecoveryRequest(phone, applicantId, RegisteredDevice(deviceId, publicKey, user)).also { recoveryRequests += it }
            Replies.json(JsonObject()).addHeader("Set-Cookie", "${Call.SESSION_COOKIE}=${request.id}; Path=/")
        }
        router.post("/api/user/notification_token") { call ->
            notificationTokens[call.requireUser().userId] = call.requireString(call.json(), "token")
            Replies.json(JsonObject())
        }
        router.post("/api/device/notification_token") { call ->
            val body = call.json()
            notificationTokens[call.requireString(body, "device_id")] = call.requireString(body, "token")
            Replies.json(JsonObject())
        }
        router.post("/api/user/vitalsigns") { call ->
            val report = call.json()
            for (field in listOf("battery", "permissions", "network", "meta")) {
                if (report.get(field)?.isJsonObject != true) throw HttpError(400, "bad_request", title = "Missing field $field")
            }
            vitalSigns += report
            Replies.json(JsonObject())
        }
        router.get("/api/user/recovery/status") { call ->
            val request = recoveryRequests.lastOrNull { it.id == call.cookie(Call.SESSION_COOKIE) }
            Replies.json(JsonObject().apply { addProperty("status", request?.status ?: "none") })
        }
    }

    companion object {
        fun register(router: Router, state: ServerState): MiscRoutes = MiscRoutes(state).also { it.register(router) }
    }
}
