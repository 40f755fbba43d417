// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The routes of flows: `GET /api/view/flow/<id>[?step=<step on screen>]` answers the step after the
 * one on screen once the user has done it (else that step again), from `flow/<id>.json`, and
 * `{"state": "completed"}` after the last; a step that names a next step per answer (`next`) goes
 * to the one named for the user's answer. A step's text `{practice}` names the practice chosen.
 * The steps' own routes keep what the user gave, per user: forms (`flow/forms/<name>.json`, checked
 * for required fields, the typing patterns and each finished value's `value_regex`; a radio's value
 * is kept only where it is selected), binary choices, data search choices (searched in
 * `flow/symptoms.json`) and identity checks. A wrong form field is a 400 answer whose message is
 * the language key `form_error_<field id>`. Practice choices and signings are [practice]'s.
 */
class FlowRoutes private constructor(private val data: DataFiles, private val practice: PracticeRoutes) {

    /** What each user gave, by user id and step id (a form's fields by id, or the chosen value). */
    val answers = mutableMapOf<String, JsonObject>()
    /** The applicant id of each user's identity check, once handed in. */
    val identityChecks = mutableMapOf<String, String?>()

    private fun answers(user: User) = answers.getOrPut(user.userId) { JsonObject() }

    private fun done(user: User, step: JsonObject): Boolean = when (step.get("type").asString) {
        "practice_selector" -> user.userId in practice.selectedPractices
        "sign" -> practice.signings.any { it.userId == user.userId && it.status == "complete" }
        "ixsafen" -> identityChecks[user.userId] != null
        else -> answers(user).has(step.get("id").asString)
    }

    private fun flow(call: Call): JsonObject {
        val user = call.requireUser()
        val id = call.param("id")
        if (!java.io.File(data.dir, "flow/$id.json").isFile) throw HttpError(404, "flow_not_found")
        val chosen = practice.selectedPractices[user.userId]?.let { code ->
            data.json("practices.json").asJsonObject.getAsJsonArray("practices").map { it.asJsonObject }
                .firstOrNull { it.get("code").asString == code }?.get("name")?.asString
        } ?: "your practice"
        val steps = JsonParser.parseString(data.text("flow/$id.json").replace("{practice}", chosen))
            .asJsonObject.getAsJsonArray("steps").map { it.asJsonObject }
        val shown = steps.indexOfFirst { it.get("id").asString == call.query("step") }
        val step = steps.getOrNull(shown)
        val answer = step?.let { answers(user).get(it.get("id").asString) }?.takeIf { it.isJsonPrimitive }?.asString
        val branch = step?.getAsJsonObject("next")?.get(answer.orEmpty())?.asString
        val next = when {
            step == null || !done(user, step) -> maxOf(shown, 0)
            branch != null -> steps.indexOfFirst { it.get("id").asString == branch }
            else -> shown + 1
        }
        return JsonObject().apply {
            addProperty("state", if (next < steps.size) "in_progress" else "completed")
            steps.getOrNull(next)?.let { add("step", it) }
        }
    }

    private fun form(name: String): JsonObject {
        if (!java.io.File(data.dir, "flow/forms/$name.json").isFile) throw HttpError(404, "form_not_found")
        return data.json("flow/forms/$name.json").asJsonObject
    }

    /** The fields of [body] by id, checked against [form]: a 400 answer names the first wrong one (missing or unmatched). */
    private fun checked(form: JsonObject, body: JsonObject): JsonObject {
        val given = (body.getAsJsonArray("fields") ?: JsonArray()).map { it.asJsonObject }
        val values = JsonObject()
        for (field in form.getAsJsonArray("fields").map { it.asJsonObject }) {
            val id = field.get("id").asString
            val entries = given.filter { it.get("id")?.asString == id }
            val value = if (field.get("type").asString.startsWith("radio")) {
                entries.firstOrNull { it.get("selected")?.asBoolean == true }?.get("value")
            } else entries.firstOrNull()?.get("value")
            val text = value?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val regexes = listOfNotNull(field.getAsJsonObject("pattern")?.get("regex")?.asString, field.get("value_regex")?.asString)
            if (field.get("required")?.asBoolean == true && (text.isBlank() || text == "false") ||
                text.isNotEmpty() && regexes.any { !Regex(it).matches(text) }
            ) {
                throw HttpError(400, "form_error_$id", title = "form_error_title")
            }
            value?.let { values.add(id, it) }
        }
        return values
    }

    private fun register(router: Router) {
        router.get("/api/view/flow/{id}") { call -> Replies.json(flow(call)) }

        // A form with the values the user gave before (a radio selected where its value was kept).
        router.get("/api/flow/form/{name}") { call ->
            val user = call.requireUser()
            val form = form(call.param("name"))
            answers(user).getAsJsonObject(call.param("name"))?.let { kept ->
                form.getAsJsonArray("fields").map { it.asJsonObject }.forEach { field ->
                    val value = kept.get(field.get("id").asString) ?: return@forEach
                    if (!field.get("type").asString.startsWith("radio")) field.add("value", value)
                    else field.addProperty("selected", field.get("value")?.asString == value.asString)
                }
            }
            Replies.json(JsonObject().apply {
                addProperty("submit_endpoint", "/api/flow/form/${call.param("name")}")
                add("form", form)
            })
        }
        router.post("/api/flow/form/{name}") { call ->
            val user = call.requireUser()
            answers(user).add(call.param("name"), checked(form(call.param("name")), call.json()))
            Replies.json(JsonObject())
        }

        // A binary step's choice: {"value": <id>}.
        router.post("/api/flow/step/{step}") { call ->
            val user = call.requireUser()
            answers(user).addProperty(call.param("step"), call.requireString(call.json(), "value"))
            Replies.json(JsonObject())
        }

        // Data search: the items whose title holds the query; {"id"} keeps the choice ("" skips).
        router.get("/api/flow/search/{step}") { call ->
            call.requireUser()
            val query = call.query("search")?.trim().orEmpty()
            val items = JsonArray()
            data.json("flow/symptoms.json").asJsonArray.map { it.asJsonObject }
                .filter { query.isNotEmpty() && it.get("title").asString.contains(query, ignoreCase = true) }
                .forEach { items.add(it) }
            Replies.json(JsonObject().apply { add("items", items) })
        }
        router.post("/api/flow/search/{step}") { call ->
            val user = call.requireUser()
            val id = call.requireString(call.json(), "id")
            if (id.isNotEmpty() && data.json("flow/symptoms.json").asJsonArray.none { it.asJsonObject.get("id").asString == id }) {
                throw HttpError(400, "unknown_item")
            }
            answers(user).addProperty(call.param("step"), id)
            Replies.json(JsonObject())
        }

        // Identity check: the capture SDK's credentials, then the applicant id of a completed capture.
        router.get("/api/user/ixsafen") { call ->
            val user = call.requireUser()
            Replies.json(JsonObject().apply {
                add("ixsafen", JsonObject().apply {
                    addProperty("sdk_token", "sdk-${user.userId}")
                    addProperty("applicant_id", "applicant-${user.userId}")
                })
            })
        }
        router.post("/api/user/ixsafen") { call ->
            val user = call.requireUser()
            val applicantId = call.requireString(call.json(), "applicant_id")
            if (applicantId != "applicant-${user.userId}") throw HttpError(400, "unknown_applicant")
            identityChecks[user.userId] = applicantId
            Replies.json(JsonObject())
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles, practice: PracticeRoutes): FlowRoutes =
            FlowRoutes(data, practice).also { it.register(router) }
    }
}
