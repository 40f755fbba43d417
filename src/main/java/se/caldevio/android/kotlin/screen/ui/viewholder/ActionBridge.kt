package se.caldevio.android.kotlin.screen.ui.viewholder

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.screen.model.Screen

/**
 * The action of a part read the older way (org.json), in the form the screen runs
 * ([se.caldevio.android.kotlin.screen.model.action.Action]): its type, closeable flag, tracker and
 * data are written back to JSON and read again by the screen's Gson. A single value (url, view,
 * flow...) becomes `{"value": ...}`. An action whose data the older way could not read is read
 * from its JSON as sent. A type the screen does not know gives the empty action.
 */
fun Action.toScreenAction(): se.caldevio.android.kotlin.screen.model.action.Action {
    val json = source?.let { JsonParser.parseString(it.toString()) } ?: JsonObject().apply {
        addProperty("type", type)
        addProperty("closeable", closeable)
        snowplowEvent?.let { add("snowplow_tracker", GsonInstance.default.toJsonTree(it)) }
        val payload = when (val actionData = data) {
            null, is ActionData.TypeValue -> JsonObject().apply { value?.let { addProperty("value", it) } }
            is ActionData.SingleValue -> JsonObject().apply { actionData.value?.let { addProperty("value", it) } }
            else -> GsonInstance.default.toJsonTree(actionData)
        }
        add("data", payload)
    }
    return runCatching {
        Screen.gson.fromJson(json, se.caldevio.android.kotlin.screen.model.action.Action::class.java)
    }.getOrNull() ?: se.caldevio.android.kotlin.screen.model.action.Action.Empty.also {
        RemoteLog.e("ActionBridge", "No screen action for type $type")
    }
}
