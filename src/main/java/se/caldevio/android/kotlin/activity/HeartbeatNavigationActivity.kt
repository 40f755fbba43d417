package se.caldevio.android.kotlin.activity

/**
 * A [NavigationActivity] that keeps the session alive with heartbeats while it is shown.
 */
abstract class HeartbeatNavigationActivity : NavigationActivity() {

    override fun needsHeartBeat() = true
}
