package se.caldevio.android.kotlin.meeting.ui

/**
 * Bundle keys; the writer and the reader must use the same strings.
 */
private const val ARG_MEETING_INFO = "meeting_info"

private const val ARG_MEETING_ID = "meeting_id"

private const val PIP_HEIGHT = 138

/**
 * Seconds the meeting controls stay up when the config gives no delay.
 */
internal const val TOOLBAR_DELAY_Seconds = 5
