/*
 * Checks how SnowplowTrackerEvent.value turns tracker events into structured events. Each event
 * type sets its own category and action, and the event's fields become label, property and value.
 * The user context set through SnowplowTrackerContext is attached as an entity. A backend event
 * that leaves fields out gets an empty property and a zero value.
 */
package se.caldevio.android.kotlin.tracker

import org.junit.Assert.assertEquals
import org.junit.Test

class SnowplowTrackerEventTest {

    @Test
    fun anEventsFieldsBecomeLabelPropertyAndValueAndTheUserContextGoesWithIt() {
        // Set before value() is called, and its country must appear in the event's entity data.
        SnowplowTrackerContext.set(SnowplowTrackerContext.UserContext("SE"))

        val structured = SnowplowTrackerEvent().value(HomeScreenWaitingTimeViewed("15 min", "home", 15.0))

        assertEquals("home-screen", structured.category)
        assertEquals("waiting-time-viewed", structured.action)
        assertEquals("15 min", structured.label)
        assertEquals("home", structured.property)
        assertEquals(15.0, structured.value!!, 0.0)
        assertEquals(listOf("SE"), structured.entities.map { it.data["country"] })
    }

    @Test
    fun aBackendEventKeepsItsCategoryAndActionAndSendsNoPropertyAsEmptyAndNoValueAsZero() {
        val structured = SnowplowTrackerEvent().value(BackendGenerated("push", "opened", "", null, null))

        assertEquals("push", structured.category)
        assertEquals("opened", structured.action)
        assertEquals("", structured.property)
        // A null value must become 0.0 rather than stay null.
        assertEquals(0.0, structured.value!!, 0.0)
    }
}
