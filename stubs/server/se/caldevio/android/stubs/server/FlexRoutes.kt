// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64

/**
 * The routes of the flex graph offered from the home screen: its config (`flex/start.json`), each
 * node or overlay by name (`flex/nodes.json`), its screens (`flex/screens/<name>.json`), the search
 * overlay's results, a note the graph saves, and BankID signings. The graph's memory comes with each
 * call in the `Flex-Memory` header (Base64 JSON): a node named here remembers every name visited
 * before it, and a screen shows that list where it says `{visited}` and the memory where it says
 * `"{memory}"`. A signing completes when its user's app polls it, unless [failSignings] is set.
 */
class FlexRoutes private constructor(private val data: DataFiles) {

    /** The memory of each flex call, as the app sent it, oldest first. */
    val memories = mutableListOf<JsonObject>()
    /** The notes saved per user. */
    val notes = mutableMapOf<String, MutableList<String>>()
    /** The status of each BankID signing by id. */
    val signings = mutableMapOf<String, String>()
    /** The user of each signing by id. */
    private val signers = mutableMapOf<String, User>()
    var failSignings = false
    /** How many times a graph was started. */
    var starts = 0

    private fun memory(call: Call): JsonObject {
        val header = call.request.getHeader("Flex-Memory") ?: return JsonObject()
        return JsonParser.parseString(String(Base64.getDecoder().decode(header))).asJsonObject.also { memories += it }
    }

    private fun visited(memory: JsonObject): JsonArray = memory.getAsJsonArray("visited")?.deepCopy() ?: JsonArray()

    private fun screen(call: Call): JsonObject {
        val name = call.param("name")
        if (!java.io.File(data.dir, "flex/screens/$name.json").isFile) throw HttpError(404, "screen_not_found")
        val memory = memory(call)
        val visited = visited(memory).joinToString(", ") { it.asString }.ifEmpty { "nothing yet" }
        return JsonParser.parseString(
            data.text("flex/screens/$name.json").replace("\"{memory}\"", memory.toString()).replace("{visited}", visited)
        ).asJsonObject
    }

    private fun node(call: Call): JsonObject {
        val name = call.param("name")
        val navigation = data.json("flex/nodes.json").asJsonObject.getAsJsonObject(name)
            ?: throw HttpError(404, "node_not_found")
        val memory = JsonObject().apply { add("visited", visited(memory(call)).apply { add(name) }) }
        navigation.getAsJsonObject("node")?.add("memory", memory)
        return navigation
    }

    private fun register(router: Router) {
        for (method in listOf("GET", "POST")) {
            router.route(method, "/api/view/flex/start") { call ->
                call.requireUser()
                memory(call)
                starts++
                Replies.json(data.json("flex/start.json"))
            }
            router.route(method, "/api/view/flex/screen/{name}") { call ->
                call.requireUser()
                Replies.json(screen(call))
            }
            router.route(method, "/api/view/flex/node/{name}") { call ->
                call.requireUser()
                Replies.json(node(call))
            }
        }
        // A screen listing the practices whose name or city holds the query.
        router.get("/api/view/flex/search") { call ->
            call.requireUser()
            val query = call.query("query")?.trim().orEmpty()
            val hits = data.json("practices.json").asJsonObject.getAsJsonArray("practices").map { it.asJsonObject }.filter {
                query.isNotEmpty() && listOf("name", "city").any { f -> it.get(f)?.asString?.contains(query, ignoreCase = true) == true }
            }
            val parts = JsonArray()
            for (text in hits.map { it.get("name").asString }.ifEmpty { listOf("No practice matches $query") }) {
                parts.add(JsonObject().apply {
                    addProperty("type", "attributed_label")
                    addProperty("id", "hit${parts.size()}")
                    addProperty("attributed_text", "<text>$text</text>")
                })
            }
            Replies.json(JsonObject().apply { addProperty("screen_name", "flex_search"); add("parts", parts) })
        }
        // Saves the body's note; the completion action tells how many notes the user has.
        router.post("/api/view/flex/note") { call ->
            val user = call.requireUser()
            val saved = notes.getOrPut(user.userId) { mutableListOf() }.apply { add(call.requireString(call.json(), "note")) }
            Replies.json(JsonParser.parseString("""{"completion_action": {"type": "flex_navigate", "data": {"type": "overlay",
                "overlay": {"type": "alert", "title": "Note saved", "message": "You have ${saved.size} notes.",
                "actions": [{"title": "OK"}]}}}}""").asJsonObject)
        }
        router.post("/api/view/flex/bankid/start") { call ->
            val id = "flex-sign-${signings.size + 1}"
            signers[id] = call.requireUser()
            signings[id] = "pending"
            Replies.json(JsonParser.parseString("""{"auto_start_url": "bankid:///?autostarttoken=$id&redirect=null",
                "status_call": {"url": "/api/view/flex/bankid/status/$id", "method": "GET"}}""").asJsonObject)
        }
        router.get("/api/view/flex/bankid/status/{id}") { call ->
            val id = call.param("id")
            if (signers[id] !== call.requireUser()) throw HttpError(404, "No signing of yours was found.")
            signings[id] = if (failSignings) "failed" else "complete"
            Replies.json(JsonObject().apply {
                addProperty("status", signings[id])
                if (failSignings) addProperty("message", "The signing failed.")
                else add("navigation", node(Call(call.request, mapOf("name" to "details"), call.state)))
            })
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles): FlexRoutes = FlexRoutes(data).also { it.register(router) }
    }
}
