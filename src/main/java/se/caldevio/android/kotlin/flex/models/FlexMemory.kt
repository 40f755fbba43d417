package se.caldevio.android.kotlin.flex.models

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * What a flex graph remembers between its nodes, every key as the server sent it; it travels with
 * each flex call. [nodeId] is the node that is shown.
 */
class FlexMemory : LinkedHashMap<String, JsonElement>() {
    var nodeId: String?
        get() = get("node_id")?.takeIf { it.isJsonPrimitive }?.asString
        set(value) {
            if (value == null) remove("node_id") else put("node_id", JsonPrimitive(value))
        }
}
