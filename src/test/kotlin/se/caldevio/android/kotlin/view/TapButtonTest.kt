/*
 * Checks TapButton's tap counting on Robolectric's main-looper clock. The listener fires once when
 * TAPS_NEEDED clicks come in a row with short gaps, and the count starts again after a capture. A
 * gap longer than MAX_TAP_INTERVAL_MS also starts the count again.
 */
package se.caldevio.android.kotlin.view

import android.app.Application
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TapButtonTest {

    private var captured = 0
    /**
     * JUnit makes a fresh instance for each test method, so every test gets its own button and a
     * counter starting at 0.
     */
    private val button = TapButton(RuntimeEnvironment.getApplication()).apply {
        listener = object : TapButton.Listener {
            override fun onTapPatternCaptured() {
                captured++
            }
        }
    }

    private fun tap(times: Int, gapMs: Long) = repeat(times) {
        // The clock moves forward before each click, so a gap also comes before the first tap of
        // each call.
        shadowOf(Looper.getMainLooper()).idleFor(gapMs, TimeUnit.MILLISECONDS)
        button.performClick()
    }

    @Test
    fun quickTapsOpenTheServerSwitchOncePerPattern() {
        tap(TapButton.TAPS_NEEDED - 1, 100)
        assertEquals(0, captured)
        tap(1, 100)
        assertEquals(1, captured)
        // The count starts again after a captured pattern.
        tap(TapButton.TAPS_NEEDED - 1, 100)
        assertEquals(1, captured)
    }

    @Test
    fun aSlowTapStartsTheCountAgain() {
        tap(TapButton.TAPS_NEEDED - 1, 100)
        // This tap comes MAX_TAP_INTERVAL_MS + 1 ms after the last one, so it starts a new run of
        // one. With TAPS_NEEDED - 2 more taps, that run is one tap short, and the next tap
        // completes it.
        tap(1, TapButton.MAX_TAP_INTERVAL_MS + 1)
        tap(TapButton.TAPS_NEEDED - 2, 100)
        assertEquals(0, captured)
        tap(1, 100)
        assertEquals(1, captured)
    }
}
