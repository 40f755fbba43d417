package se.caldevio.android.kotlin.tracker

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

/**
 * The context sent with every tracked event, as Snowplow entities.
 *
 * The user context is set when the startup data has been loaded; until then events go out without
 * it.
 */
object SnowplowTrackerContext {

    private const val USER_CONTEXT_SCHEMA = "iglu:se.caldevio.android/user_context/jsonschema/1-0-0"

    /**
     * The user's context: the [country] the app runs in.
     */
    data class UserContext(val country: String)

    @Volatile
    private var userContext: UserContext? = null

    fun set(context: UserContext) {
        userContext = context
    }

    fun get(): List<SelfDescribingJson> {
        val context = userContext ?: return emptyList()
        return listOf(SelfDescribingJson(USER_CONTEXT_SCHEMA, mapOf("country" to context.country)))
    }
}
