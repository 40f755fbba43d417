package se.caldevio.android.kotlin.event

/**
 * Tells a ringing call screen that the call is over before it was answered (a missed call).
 */
class StopCallingEvent
