// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import java.util.Random
import java.util.UUID

/**
 * A user of the stand-in server. [profile] holds the fields that the user may change
 * (name, email, country, gdpr_seen, ...); the rest identify and authenticate the user.
 */
class User(
    val userId: String,
    val personalNumber: String,
    var password: String,
    var phone: String,
    val profile: JsonObject
) {
    /** The user as `GET /api/user` answers it: profile fields, ids and phone, never the password. */
    fun toJson(): JsonObject = profile.deepCopy().apply {
        addProperty("user_id", userId)
        // LoginUtil.saveUserId reads the user's id under this name
        addProperty("kryId", userId)
        addProperty("personal_number", personalNumber)
        addProperty("phone", phone)
    }
}

class Session(val id: String, val user: User, val createdAt: Long) {
    var lastHeartbeatAt: Long? = null
}

/** A device registered for device login: its signing key (Base64 X.509, EC) and its user. */
class RegisteredDevice(val id: String, val publicKey: String, val user: User)

/** A text message the server "sent": what the phone with [phone] received. */
class Sms(val phone: String, val text: String, val code: String?)

/**
 * Everything the stand-in server knows and changes: users, sessions, the SMS it sent and the
 * codes it waits for. The server handles each request holding this object's lock; the host's
 * calls take it too.
 */
class ServerState(val data: DataFiles) {

    private class PendingCode(val code: String, var failures: Int = 0)

    private val random = Random()
    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Session>()
    private val outbox = mutableListOf<Sms>()
    private val pendingCodes = mutableMapOf<String, PendingCode>()
    private val devices = mutableMapOf<String, RegisteredDevice>()

    init {
        for (element in data.json("users.json").asJsonArray) {
            val fields = element.asJsonObject.deepCopy()
            val userId = fields.remove("user_id").asString
            val personalNumber = fields.remove("personal_number").asString
            val password = fields.remove("password").asString
            val phone = fields.remove("phone").asString
            users += User(userId, normalize(personalNumber), password, phone, fields)
        }
    }

    // Users

    @Synchronized
    fun users(): List<User> = users.toList()

    @Synchronized
    fun user(userId: String): User? = users.firstOrNull { it.userId == userId }

    @Synchronized
    fun userByPersonalNumber(personalNumber: String): User? =
        normalize(personalNumber).let { number -> users.firstOrNull { it.personalNumber == number } }

    /** Seeds a user (the host's part); the id is made up when none is given. */
    @Synchronized
    fun addUser(
        personalNumber: String,
        password: String,
        phone: String,
        name: String,
        email: String,
        country: String = "SE",
        userId: String = "user-" + UUID.randomUUID().toString().substring(0, 8)
    ): User {
        val profile = JsonObject().apply {
            addProperty("name", name)
            addProperty("email", email)
            addProperty("country", country)
            addProperty("gdpr_seen", false)
        }
        return User(userId, normalize(personalNumber), password, phone, profile).also { users += it }
    }

    // Sessions

    @Synchronized
    fun createSession(user: User): Session =
        Session(UUID.randomUUID().toString().replace("-", ""), user, System.currentTimeMillis())
            .also { sessions[it.id] = it }

    @Synchronized
    fun session(id: String): Session? = sessions[id]

    @Synchronized
    fun endSession(id: String): Boolean = sessions.remove(id) != null

    @Synchronized
    fun sessionsOf(user: User): List<Session> = sessions.values.filter { it.user === user }

    // Devices

    /** Registers a device of [user] for device login (the host's part, or the register route). */
    @Synchronized
    fun registerDevice(id: String, publicKey: String, user: User): RegisteredDevice =
        RegisteredDevice(id, publicKey, user).also { devices[id] = it }

    @Synchronized
    fun device(id: String): RegisteredDevice? = devices[id]

    @Synchronized
    fun devicesOf(user: User): List<RegisteredDevice> = devices.values.filter { it.user === user }

    /** Forgets a device (support removed it): its next device login is told to kill its key. */
    @Synchronized
    fun removeDevice(id: String) = devices.remove(id)

    // SMS

    /** Sends [user]'s phone a new 6-digit login code, replacing any earlier one. */
    @Synchronized
    fun sendLoginCode(user: User): String {
        val code = String.format("%06d", random.nextInt(1_000_000))
        pendingCodes[user.personalNumber] = PendingCode(code)
        outbox += Sms(user.phone, "Your login code: $code", code)
        return code
    }

    /** Sends [phone] a new 6-digit code after [text] (e.g. a device registration's code); returns the code. */
    @Synchronized
    fun sendCode(phone: String, text: String): String {
        val code = String.format("%06d", random.nextInt(1_000_000))
        outbox += Sms(phone, "$text: $code", code)
        return code
    }

    /**
     * Checks [code] against the code last sent to [user]. A match uses the code up. After
     * [MAX_CODE_FAILURES] wrong codes the code is dropped and [CodeCheck.TOO_MANY_FAILURES] is
     * the answer.
     */
    @Synchronized
    fun checkLoginCode(user: User, code: String): CodeCheck {
        val pending = pendingCodes[user.personalNumber] ?: return CodeCheck.WRONG
        if (pending.code == code) {
            pendingCodes.remove(user.personalNumber)
            return CodeCheck.OK
        }
        pending.failures++
        if (pending.failures >= MAX_CODE_FAILURES) {
            pendingCodes.remove(user.personalNumber)
            return CodeCheck.TOO_MANY_FAILURES
        }
        return CodeCheck.WRONG
    }

    enum class CodeCheck { OK, WRONG, TOO_MANY_FAILURES }

    /** The messages the phone with [phone] received, oldest first. */
    @Synchronized
    fun smsTo(phone: String): List<Sms> = outbox.filter { it.phone == phone }

    /** The code in the last message to [phone], or null when it got none. */
    @Synchronized
    fun lastSmsCode(phone: String): String? = smsTo(phone).lastOrNull { it.code != null }?.code

    companion object {
        const val MAX_CODE_FAILURES = 3

        fun normalize(personalNumber: String) = personalNumber.replace("-", "").replace("+", "").trim()
    }
}
