/*
 * Tests IntervalTimerImpl using the Koin threading module, with a TestScheduler installed as
 * RxJava's io scheduler so that time moves only when the test advances it. Every advance is
 * followed by idling the main looper, where the ticks are delivered. tearDown closes the Koin
 * application and resets RxJava's plugins, so the scheduler hook does not carry over into other
 * tests.
 */
package se.caldevio.android.kotlin.timer

import android.app.Application
import android.os.Looper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.caldevio.android.kotlin.domain.di.threadingModule

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IntervalTimerTest {

    // Koin keeps single instances in the module definitions until the application is closed.
    private val app = koinApplication { modules(threadingModule) }

    @After
    fun tearDown() {
        app.close()
        RxJavaPlugins.reset()
    }

    @Test
    fun ticksOnTheMainThreadUntilStopped() {
        val clock = TestScheduler()
        // From here on, every Schedulers.io() call returns the test clock.
        RxJavaPlugins.setIoSchedulerHandler { clock }
        val koin = app.koin
        val timer: IntervalTimer = IntervalTimerImpl(koin.get(), koin.get())
        val ticks = mutableListOf<Long>()

        timer.start(1000) { ticks += it }
        // 3.5 s at a 1000 ms period must give three ticks, numbered 1, 2 and 3.
        clock.advanceTimeBy(3500, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        timer.stop()
        // Five more seconds after stop must add no ticks.
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(1L, 2L, 3L), ticks)
        assertFalse(timer.isRunning)
    }
}
