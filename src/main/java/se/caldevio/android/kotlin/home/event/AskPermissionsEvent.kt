/*
 * Payload-free event that makes the home screen request video-meeting permissions.
 */
package se.caldevio.android.kotlin.home.event

class AskPermissionsEvent
