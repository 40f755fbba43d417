// Stand-in for TrackerController and SubjectController of Snowplow's Android tracker 2.x+ (not served
// here): see com/snowplowanalytics/snowplow/Snowplow.kt.
package com.snowplowanalytics.snowplow.controller

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import java.util.UUID
import java.util.concurrent.Executors

/**
 * The user the events are tracked for, sent as `uid`.
 */
class SubjectController {
    @Volatile
    var userId: String? = null
}

/**
 * A tracker. [track] sends an event to the collector of its [NetworkConfiguration], as a request to
 * `/i` with the event's fields as query parameters, on a background thread. While paused, tracked
 * events are dropped; events tracked before are still sent.
 */
class TrackerController internal constructor(
    context: Context,
    private val namespace: String,
    private val network: NetworkConfiguration,
    private val config: TrackerConfiguration
) {

    val subject = SubjectController()

    @Volatile
    private var paused = false

    private val appContext = context.applicationContext

    private val collector = (if ("://" in network.endpoint) network.endpoint else "https://${network.endpoint}")
        .toHttpUrl().newBuilder().addPathSegment("i").build()

    private val session = if (config.sessionContext) Session(appContext, namespace) else null

    private val lifecycle = if (config.lifecycleAutotracking) LifecycleTracking() else null

    private val applicationEntity: SelfDescribingJson? by lazy {
        try {
            val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            SelfDescribingJson(APPLICATION_SCHEMA, mapOf(
                "version" to info.versionName,
                "build" to PackageInfoCompat.getLongVersionCode(info).toString()
            ))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    init {
        lifecycle?.let { observer -> mainHandler.post { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) } }
    }

    /**
     * Tracks [event]: returns its event id, or null when the tracker is paused and the event is dropped.
     */
    fun track(event: Event): UUID? {
        if (paused) {
            return null
        }
        val eventId = UUID.randomUUID()
        val params = LinkedHashMap(event.dataPayload)
        params["eid"] = eventId.toString()
        params["dtm"] = System.currentTimeMillis().toString()
        params["tna"] = namespace
        params["aid"] = config.appId
        params["p"] = "mob"
        subject.userId?.let { params["uid"] = it }
        val entities = event.entities + listOfNotNull(
            session?.entity(eventId),
            if (config.platformContext) mobileEntity() else null,
            if (config.applicationContext) applicationEntity else null,
            lifecycle?.entity()
        )
        if (entities.isNotEmpty()) {
            val contexts = JSONObject().put("schema", CONTEXTS_SCHEMA).put("data", JSONArray(entities.map { it.toJson() }))
            params += encoded("cx", "co", contexts)
        }
        emitter.execute { send(params) }
        return eventId
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /**
     * Called when another tracker replaces this one: it stops tracking the app's lifecycle.
     */
    internal fun stop() {
        lifecycle?.let { observer -> mainHandler.post { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) } }
    }

    private fun encoded(base64Name: String, plainName: String, json: JSONObject): Pair<String, String> =
        if (config.base64encoding) {
            base64Name to Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        } else {
            plainName to json.toString()
        }

    /**
     * This stub's mobile entity carries only these four fields. Snowplow's tracker also adds
     * device details it can read, such as the carrier and the network type.
     */
    private fun mobileEntity() = SelfDescribingJson(MOBILE_SCHEMA, mapOf(
        "osType" to "android",
        "osVersion" to Build.VERSION.RELEASE,
        "deviceManufacturer" to Build.MANUFACTURER,
        "deviceModel" to Build.MODEL
    ))

    private fun send(params: Map<String, String>) {
        val url = collector.newBuilder().apply {
            params.forEach { (name, value) -> addQueryParameter(name, value) }
            addQueryParameter("stm", System.currentTimeMillis().toString())
        }.build()
        // In this stub an event whose request fails or gets an error status is only logged and
        // then lost. Snowplow's tracker stores unsent events in its event store and sends them
        // again later.
        try {
            client.newCall(Request.Builder().url(url).method(network.method.name, null).build()).execute().use {
                if (!it.isSuccessful) {
                    Log.w(TAG, "The collector $collector answered ${it.code}")
                }
            }
        } catch (e: Exception) {
            // IOException, or IllegalStateException once the app's Koin has stopped
            Log.w(TAG, "Could not send an event to $collector", e)
        }
    }

    /**
     * Tracks the app coming to the foreground and going to the background, as self-describing
     * events, and gives the lifecycle entity.
     */
    private inner class LifecycleTracking : DefaultLifecycleObserver {
        @Volatile
        private var visible = false
        private var foregroundIndex = 0
        private var backgroundIndex = 0

        override fun onStart(owner: LifecycleOwner) {
            visible = true
            trackSelfDescribing(SelfDescribingJson(FOREGROUND_SCHEMA, mapOf("foregroundIndex" to ++foregroundIndex)))
        }

        override fun onStop(owner: LifecycleOwner) {
            visible = false
            trackSelfDescribing(SelfDescribingJson(BACKGROUND_SCHEMA, mapOf("backgroundIndex" to ++backgroundIndex)))
        }

        fun entity() = SelfDescribingJson(LIFECYCLE_SCHEMA, mapOf("isVisible" to visible))

        private fun trackSelfDescribing(data: SelfDescribingJson) {
            val payload = mapOf("e" to "ue") + encoded("ue_px", "ue_pr",
                JSONObject().put("schema", UNSTRUCT_EVENT_SCHEMA).put("data", data.toJson()))
            track(object : Event {
                override val entities = emptyList<SelfDescribingJson>()
                override val dataPayload = payload
            })
        }
    }

    /**
     * The client session: a user id kept for the install, and a session that ends after
     * [SESSION_TIMEOUT_MS] without events.
     */
    private class Session(context: Context, namespace: String) {
        private val prefs = context.getSharedPreferences("snowplow_session_$namespace", Context.MODE_PRIVATE)

        @Synchronized
        fun entity(eventId: UUID): SelfDescribingJson {
            val now = System.currentTimeMillis()
            val userId = prefs.getString("userId", null) ?: UUID.randomUUID().toString()
            var sessionId = prefs.getString("sessionId", null)
            var previousSessionId = prefs.getString("previousSessionId", null)
            var sessionIndex = prefs.getInt("sessionIndex", 0)
            var firstEventId = prefs.getString("firstEventId", null)
            if (sessionId == null || now - prefs.getLong("lastEventTime", 0) > SESSION_TIMEOUT_MS) {
                previousSessionId = sessionId
                sessionId = UUID.randomUUID().toString()
                sessionIndex++
                firstEventId = eventId.toString()
            }
            prefs.edit()
                .putString("userId", userId)
                .putString("sessionId", sessionId)
                .putString("previousSessionId", previousSessionId)
                .putInt("sessionIndex", sessionIndex)
                .putString("firstEventId", firstEventId)
                .putLong("lastEventTime", now)
                .apply()
            return SelfDescribingJson(SESSION_SCHEMA, mapOf(
                "userId" to userId,
                "sessionId" to sessionId,
                "previousSessionId" to previousSessionId,
                "sessionIndex" to sessionIndex,
                "firstEventId" to firstEventId,
                "storageMechanism" to "LOCAL_STORAGE"
            ))
        }
    }

    private companion object {
        const val TAG = "Snowplow"
        const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
        const val CONTEXTS_SCHEMA = "iglu:com.snowplowanalytics.snowplow/contexts/jsonschema/1-0-1"
        const val UNSTRUCT_EVENT_SCHEMA = "iglu:com.snowplowanalytics.snowplow/unstruct_event/jsonschema/1-0-0"
        const val SESSION_SCHEMA = "iglu:com.snowplowanalytics.snowplow/client_session/jsonschema/1-0-2"
        const val MOBILE_SCHEMA = "iglu:com.snowplowanalytics.snowplow/mobile_context/jsonschema/1-0-2"
        const val APPLICATION_SCHEMA = "iglu:com.snowplowanalytics.mobile/application/jsonschema/1-0-0"
        const val LIFECYCLE_SCHEMA = "iglu:com.snowplowanalytics.mobile/application_lifecycle/jsonschema/1-0-0"
        const val FOREGROUND_SCHEMA = "iglu:com.snowplowanalytics.snowplow/application_foreground/jsonschema/1-0-0"
        const val BACKGROUND_SCHEMA = "iglu:com.snowplowanalytics.snowplow/application_background/jsonschema/1-0-0"

        /** The app's own client (Koin's), so that the app's server setting applies to the collector too. */
        val client: OkHttpClient get() = GlobalContext.get().get()
        val emitter = Executors.newSingleThreadExecutor { Thread(it, "snowplow-emitter").apply { isDaemon = true } }
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
