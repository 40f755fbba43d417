// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The routes of the app's start: the inferred country, the start call and the app config. The
 * country of a call is the one its original host names (`service-fr.example` is France, every
 * other host Sweden), as the app builds its server URL; pointed here, the app's client sends that
 * host as `X-Forwarded-Host`. Texts, config, login screen, tabs and universal links come from
 * `start.json`; each setting below turns one of the start's routes on.
 */
class StartRoutes private constructor(private val data: DataFiles) {

    /** The country the server infers for a device, or null when it can't (a 404 answer). */
    var inferredCountry: String? = "SE"
    /** Set, the start asks for a force update with this `deprecation_info`. */
    var deprecationInfo: JsonObject? = null
    /** Set, the start's `startup_message`. */
    var startupMessage: JsonObject? = null
    /** Set, the start sends the app to this flow first. */
    var startFlowUrl: String? = null
    /** Set, the start opens this flex call (a `FlexHttpCall` as JSON). */
    var flexStartCall: JsonObject? = null
    /** Whether the start asks for a registration. */
    var registrationNeeded = false
    /** Set, the device recovery status of the start (`pending`, ...). */
    var recoveryStatus: String? = null
    /** Fields laid over start.json's `app_config` by other settings (the way to log in, see LoginRoutes). */
    val appConfigSettings = JsonObject()

    private fun country(call: Call): JsonObject {
        val host = call.request.getHeader("X-Forwarded-Host") ?: ""
        val code = if (host.startsWith("service-fr.")) "FR" else "SE"
        return countries().first { it.get("code").asString == code }
    }

    private fun countries(): List<JsonObject> =
        data.json("countries.json").asJsonObject.getAsJsonArray("app_countries").map { it.asJsonObject }

    private fun languageCodes(country: JsonObject): List<String> =
        country.getAsJsonArray("language_options").map { it.asJsonObject.get("code").asString }

    private fun appConfig(country: JsonObject, start: JsonObject = start()): JsonObject = start.getAsJsonObject("app_config").deepCopy().apply {
        add("languages", JsonArray().apply { languageCodes(country).forEach { add(it) } })
        appConfigSettings.entrySet().forEach { (key, value) -> add(key, value) }
    }

    private fun start(): JsonObject = data.json("start.json").asJsonObject

    private fun register(router: Router) {
        router.get("/api/view/inferredcountry") {
            val code = inferredCountry ?: throw HttpError(404, "country_not_inferred")
            Replies.json(countries().first { it.get("code").asString == code })
        }

        router.get("/api/user/app_config") { call -> Replies.json(appConfig(country(call))) }

        router.post("/api/view/start") { call ->
            val country = country(call)
            val codes = languageCodes(country)
            val start = start()
            val texts = start.getAsJsonObject("languages")
            val user = call.session?.user
            Replies.json(JsonObject().apply {
                add("app_language", JsonObject().apply { codes.forEach { add(it, texts.get(it)) } })
                addProperty("inferred_language_key", codes.first())
                call.query("language")?.takeIf { it in codes }?.let { addProperty("selected_language", it) }
                add("app_config", appConfig(country, start))
                deprecationInfo?.let { add("deprecation_info", it) }
                startupMessage?.let { add("startup_message", it) }
                startFlowUrl?.let { addProperty("start_flow_url", it) }
                flexStartCall?.let { addProperty("flex_start_call", it.toString()) }
                addProperty("registration_needed", registrationNeeded)
                addProperty("universal_links", start.get("universal_links").toString())
                recoveryStatus?.let { status -> add("recovery_status", JsonObject().apply { addProperty("status", status) }) }
                if (user == null) {
                    add("login_view_content", start.get("login_view_content"))
                } else {
                    addProperty("user_id", user.userId)
                    user.profile.get("email")?.let { add("user_email", it) }
                    addProperty("authorized_content", start.get("authorized_content").toString())
                }
            })
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles): StartRoutes = StartRoutes(data).also { it.register(router) }
    }
}
