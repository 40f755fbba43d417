/*
 * Event carrying whether the screen should be kept on.
 */
package se.caldevio.android.kotlin.home.event

class ScreenOnEvent(val keepOn: Boolean)
