// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The routes of graph surveys: the survey a flex node calls (`/api/view/survey/<name>`, read from
 * `survey/<name>.json`; a POST with answers is kept and answered with the flex node that the
 * survey's `done_node` names in `flex/nodes.json`), the validation of its personal numbers (valid
 * when 12 digits), its action node's call, and the evaluation screen after a meeting
 * (`survey/evaluation.json`, for a meeting of the user) with the inputs it submits.
 */
class SurveyRoutes private constructor(private val data: DataFiles, private val meetings: MeetingRoutes) {

    /** The submitted surveys ({form_name, answers, history, meta}), oldest first. */
    val submissions = mutableListOf<JsonObject>()
    /** The bodies the action nodes posted, oldest first. */
    val actions = mutableListOf<JsonObject>()
    /** The evaluation inputs submitted per meeting id. */
    val evaluations = mutableMapOf<String, JsonObject>()

    private fun register(router: Router) {
        for (method in listOf("GET", "POST")) router.route(method, "/api/view/survey/{name}") { call ->
            call.requireUser()
            val name = call.param("name")
            if (!java.io.File(data.dir, "survey/$name.json").isFile) throw HttpError(404, "survey_not_found")
            val survey = data.json("survey/$name.json").asJsonObject
            val body = call.json()
            if (!body.has("answers")) return@route Replies.json(survey)
            submissions += body
            Replies.json(data.json("flex/nodes.json").asJsonObject.getAsJsonObject(survey.get("done_node").asString))
        }
        router.post("/api/survey/validate") { call ->
            call.requireUser()
            val answer = call.requireString(call.json(), "answer")
            if (!answer.matches(Regex("\\d{12}"))) throw HttpError(422, "invalid_answer")
            Replies.json(JsonObject())
        }
        router.post("/api/survey/action") { call ->
            call.requireUser()
            actions += call.json()
            Replies.json(JsonObject())
        }
        router.get("/api/view/evaluation") { call ->
            val user = call.requireUser()
            val meeting = meetings.meetings.firstOrNull { it.id == call.query("meeting_id") && it.user === user }
                ?: throw HttpError(404, "meeting_not_found")
            Replies.json(JsonParser.parseString(data.text("survey/evaluation.json")
                .replace("{meeting_id}", meeting.id).replace("{clinician}", meeting.clinician)))
        }
        router.post("/api/view/evaluation/{id}/submit") { call ->
            call.requireUser()
            evaluations[call.param("id")] = call.json().getAsJsonObject("inputs") ?: JsonObject()
            Replies.json(JsonParser.parseString("""{"action": {"type": "dismiss"}}"""))
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles, meetings: MeetingRoutes): SurveyRoutes =
            SurveyRoutes(data, meetings).also { it.register(router) }
    }
}
