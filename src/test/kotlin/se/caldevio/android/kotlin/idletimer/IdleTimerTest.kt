/*
 * Checks when IdleTimer reports Idle and NotIdle through its LiveData. RxJava's io scheduler is
 * replaced by a TestScheduler, and pass() advances that virtual time and then idles the main
 * looper so posted LiveData updates reach the observer. The Settings lambda reads loggedIn each
 * time it runs, which lets a test turn the timer off mid-way. A Koin application built from
 * threadingModule supplies IntervalTimerImpl's dependencies and is closed after each test.
 */
package se.caldevio.android.kotlin.idletimer

import android.app.Application
import android.os.Looper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import androidx.lifecycle.Observer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.caldevio.android.kotlin.domain.di.threadingModule
import se.caldevio.android.kotlin.timer.IntervalTimerImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdleTimerTest {

    // Koin keeps single instances in the module definitions until the application is closed.
    private val app = koinApplication { modules(threadingModule) }

    /**
     * The clock is virtual and moves only when pass() advances it.
     */
    private val clock = TestScheduler()
    private var loggedIn = true
    private lateinit var idleTimer: IdleTimer
    private val seen = mutableListOf<IdleTimer.IdleStatus>()
    private val observer = Observer<IdleTimer.IdleStatus> { seen += it }

    @Before
    fun setUp() {
        // This is set first, so every Schedulers.io() call made while the timer's dependencies are
        // resolved below returns the TestScheduler.
        RxJavaPlugins.setIoSchedulerHandler { clock }
        val koin = app.koin
        // enabled follows loggedIn when the lambda runs. idleTime 900 and countdown 20 are what
        // the expected Idle(20) after 900 s is built from.
        idleTimer = IdleTimer(IntervalTimerImpl(koin.get(), koin.get())) {
            IdleTimer.Settings(enabled = loggedIn, idleTime = 900, countdown = 20)
        }
        // observeForever needs no lifecycle owner and records every emission into seen.
        idleTimer.isUserIdle().observeForever(observer)
    }

    @After
    fun tearDown() {
        // Closing the Koin application drops its singles. The Rx reset restores the default
        // scheduler handlers for later tests.
        app.close()
        RxJavaPlugins.reset()
    }

    private fun pass(seconds: Long) {
        // advanceTimeBy runs every task scheduled up to the new virtual time.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun goesIdleAfterTheIdleTimeAndEachInteractionStartsItAgain() {
        idleTimer.restartTimer()
        pass(1000)
        // Calling restartTimer before startTimer produces nothing, even over 1000 s.
        assertEquals("no idle logout before login", emptyList<IdleTimer.IdleStatus>(), seen)

        idleTimer.startTimer()
        pass(899)
        idleTimer.restartTimer()
        // 899 s, then a restart, then 899 s makes 1798 s in total but only 899 since the restart,
        // so nothing is emitted yet.
        pass(899)
        assertEquals(emptyList<IdleTimer.IdleStatus>(), seen)
        // One more second brings the time since the restart to 900 s, the idle time.
        pass(1)
        assertEquals(listOf<IdleTimer.IdleStatus>(IdleTimer.IdleStatus.Idle(20)), seen)

        // The user stays: the dialog goes and the idle time counts again.
        idleTimer.restartTimer()
        // The restart emits NotIdle, and another 900 s brings Idle(20) again.
        pass(900)
        assertEquals(
            listOf(IdleTimer.IdleStatus.Idle(20), IdleTimer.IdleStatus.NotIdle, IdleTimer.IdleStatus.Idle(20)),
            seen
        )
    }

    @Test
    fun afterLogoutTheNextScreenGetsNoCountdownAndNoneComes() {
        idleTimer.startTimer()
        pass(900)
        assertEquals(listOf<IdleTimer.IdleStatus>(IdleTimer.IdleStatus.Idle(20)), seen)

        // The countdown logged out: the screen goes and the next one starts observing.
        idleTimer.isUserIdle().removeObserver(observer)
        // From now on, the Settings lambda reports the timer as disabled.
        loggedIn = false
        val onNextScreen = mutableListOf<IdleTimer.IdleStatus>()
        idleTimer.isUserIdle().observeForever { onNextScreen += it }
        idleTimer.restartTimer()
        // 3600 s is four times the idle time.
        pass(3600)

        // The new observer gets only NotIdle, and no Idle(20) comes in the 3600 s.
        assertEquals(listOf<IdleTimer.IdleStatus>(IdleTimer.IdleStatus.NotIdle), onNextScreen)
    }
}
