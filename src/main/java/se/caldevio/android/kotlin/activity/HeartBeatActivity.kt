package se.caldevio.android.kotlin.activity

/**
 * The heartbeat base activity is the one in `se.caldevio.android`; this package names it too.
 */
typealias HeartBeatActivity = se.caldevio.android.HeartBeatActivity
