// Stand-in for the event classes of Snowplow's Android tracker 2.x+ (not served here): see
// com/snowplowanalytics/snowplow/Snowplow.kt.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

/**
 * An event a tracker can track.
 */
interface Event {
    /** The entities sent with the event. */
    val entities: List<SelfDescribingJson>

    /** The event's own fields, named as in Snowplow's tracker protocol ("e", "se_ca", ...). */
    val dataPayload: Map<String, String>
}

abstract class AbstractEvent : Event {

    override val entities: MutableList<SelfDescribingJson> = mutableListOf()

    /**
     * Adds [contexts] to the entities sent with this event.
     */
    fun contexts(contexts: List<SelfDescribingJson>?): AbstractEvent {
        contexts?.let { entities.addAll(it) }
        return this
    }
}

/**
 * A structured event: [category] and [action], with an optional label, property and value.
 */
class Structured(val category: String, val action: String) : AbstractEvent() {

    var label: String? = null
        private set
    var property: String? = null
        private set
    var value: Double? = null
        private set

    fun label(label: String?): Structured = apply { this.label = label }

    fun property(property: String?): Structured = apply { this.property = property }

    fun value(value: Double?): Structured = apply { this.value = value }

    override val dataPayload: Map<String, String>
        get() = listOfNotNull(
            "e" to "se",
            "se_ca" to category,
            "se_ac" to action,
            label?.let { "se_la" to it },
            property?.let { "se_pr" to it },
            value?.let { "se_va" to it.toString() }
        ).toMap()
}
