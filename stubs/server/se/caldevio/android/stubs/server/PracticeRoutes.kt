// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The routes of the practice selector and sign flow steps. Practices come from `practices.json`;
 * each user's chosen practice (or that none fitted) and each signing are kept by this server.
 * A signing completes when the app polls it, unless the host has decided it first with
 * [completeSigning] or [cancelSigning].
 */
class PracticeRoutes private constructor(private val data: DataFiles) {

    /** A started signing of [userId]: "pending", "complete" or "cancelled". */
    class Signing(val id: String, val userId: String, var status: String = "pending")

    /** Each user's chosen practice code; null when the user could not find theirs. */
    val selectedPractices = mutableMapOf<String, String?>()
    val signings = mutableListOf<Signing>()

    private fun practices(): List<JsonObject> =
        data.json("practices.json").asJsonObject.getAsJsonArray("practices").map { it.asJsonObject }

    private fun reply(practices: List<JsonObject>) =
        Replies.json(JsonObject().apply { add("practices", JsonArray().apply { practices.forEach { add(it) } }) })

    fun completeSigning(userId: String) {
        signings.last { it.userId == userId }.status = "complete"
    }

    fun cancelSigning(userId: String) {
        signings.last { it.userId == userId }.status = "cancelled"
    }

    private fun register(router: Router) {
        router.get("/api/flow/practice_selector/practices") { call ->
            call.requireUser()
            reply(practices())
        }
        // Practices whose name or city contains the query, ignoring case.
        router.get("/api/flow/practice_selector/search") { call ->
            call.requireUser()
            val query = call.query("search")?.trim().orEmpty()
            reply(practices().filter {
                query.isNotEmpty() && listOf("name", "city").any { field ->
                    it.get(field)?.asString?.contains(query, ignoreCase = true) == true
                }
            })
        }
        // {"code"} picks that practice; {} says the user's practice was not in the list.
        router.post("/api/flow/practice_selector/select") { call ->
            val user = call.requireUser()
            val code = call.json().get("code")?.takeUnless { it.isJsonNull }?.asString
            if (code != null && practices().none { it.get("code").asString == code }) {
                throw HttpError(400, "unknown_practice")
            }
            selectedPractices[user.userId] = code
            Replies.json(JsonObject())
        }

        router.post("/api/flow/sign/start") { call ->
            val user = call.requireUser()
            val signing = Signing("sign-${signings.size + 1}", user.userId)
            signings += signing
            Replies.json(JsonObject().apply {
                addProperty("url", "https://sign.caldevio.se/sign?id=${signing.id}")
                addProperty("status_endpoint", "/api/flow/sign/status/${signing.id}")
            })
        }
        router.get("/api/flow/sign/status/{id}") { call ->
            val user = call.requireUser()
            val signing = signings.firstOrNull { it.id == call.param("id") && it.userId == user.userId }
                ?: throw HttpError(404, "signing_not_found")
            if (signing.status == "pending") signing.status = "complete"
            Replies.json(JsonObject().apply {
                addProperty("status", signing.status)
                if (signing.status == "cancelled") {
                    addProperty("title", "Signing cancelled")
                    addProperty("message", "The signing was cancelled. Start the flow again to sign.")
                }
            })
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles): PracticeRoutes = PracticeRoutes(data).also { it.register(router) }
    }
}
