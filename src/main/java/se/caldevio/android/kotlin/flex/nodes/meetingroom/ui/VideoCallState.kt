package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

/**
 * Where the meeting room's call stands: not started, looking for the meeting, in the call, ended,
 * or failed before it started.
 */
sealed class VideoCallState {
    object Idle : VideoCallState()
    object Loading : VideoCallState()
    object DuringVideoCall : VideoCallState()
    object Completed : VideoCallState()
    object Error : VideoCallState()
}
