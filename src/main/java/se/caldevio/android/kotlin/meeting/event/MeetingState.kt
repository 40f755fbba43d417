package se.caldevio.android.kotlin.meeting.event

/**
 * What happens in a video meeting, as its controller reports it to the meeting's screen.
 */
sealed class MeetingState {
    object Unset : MeetingState()
    object Connecting : MeetingState()
    object Connected : MeetingState()
    object Disconnected : MeetingState()
    object Reconnecting : MeetingState()
    object Reconnected : MeetingState()
    object ConnectFailure : MeetingState()
    object Error : MeetingState()
    object CameraNotAvailable : MeetingState()
    object ParticipantConnected : MeetingState()
    object ParticipantDisconnected : MeetingState()
    object ParticipantVideoSubscribed : MeetingState()
    object ParticipantVideoUnsubscribed : MeetingState()
    object PublisherVideoSubscribed : MeetingState()

    data class LocalParticipantNetworkQuality(val qualityName: String) : MeetingState()

    /**
     * An error of the video service, by kind; [code] is the service's error code.
     */
    data class ClientError(val type: ClientErrorType, val code: String, val message: String?) : MeetingState() {
        val description: String?
            get() = message

        enum class ClientErrorType {
            AUTHENTICATION,
            CONNECTION,
            LIFECYCLE
        }
    }

    /**
     * The other side's audio level, from 0 (silent) to 1.
     */
    data class IncomingAudioLevel(val value: Double) : MeetingState()

    /**
     * The user's own audio level, from 0 (silent) to 1.
     */
    data class OutgoingAudioLevel(val value: Double) : MeetingState()
}
