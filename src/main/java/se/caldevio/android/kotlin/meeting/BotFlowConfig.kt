package se.caldevio.android.kotlin.meeting

/**
 * The app config's `bot_flow`: how long the meeting's video controls stay up before they hide.
 */
data class BotFlowConfig(val delayForHideControlsInSec: Int? = null)
