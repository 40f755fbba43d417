package se.caldevio.android.kotlin.flex

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost

/**
 * The flex graph that the home screen opens, walked against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FlexTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /** Opens the graph from the home screen and waits for its first node. */
    private fun openGraph(): ActivityController<FlexActivity> {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Open the flex graph")
        return Robolectric.buildActivity(FlexActivity::class.java, host.nextStarted()).setup()
            .also { host.waitForText(it.get(), "Visited: nothing yet") }
    }

    @Test
    fun theGraphGoesForwardCarriesItsMemoryUnwindsAndKeepsItsNodeOnRotation() {
        val graph = openGraph()
        val flex = graph.get()
        host.tap(flex, "Screen node")
        host.waitForText(flex, "Details. Visited: details")
        assertEquals("details", host.server.flex.memories.last().get("node_id").asString)

        host.tap(flex, "Back to start")
        host.waitForText(flex, "Visited: details")

        graph.recreate()
        host.waitForText(graph.get(), "Screen node")
    }
}
