/*
 * Default values of zero for the sender's maximum video and audio bitrate.
 */
package se.caldevio.android.kotlin.meeting.twilio

const val PREF_SENDER_MAX_VIDEO_BITRATE_DEFAULT = 0

const val PREF_SENDER_MAX_AUDIO_BITRATE_DEFAULT = 0
