/*
 * Translates OpenTok SDK errors into the app's three client-error categories, and those categories
 * into meeting-room timeline events. An error therefore flows from OpentokError to ClientErrorType
 * and then to a timeline Event, with an unclassified code stopping at null.
 */
package se.caldevio.android.kotlin.meeting.event

import com.opentok.android.OpentokError
import com.opentok.android.OpentokError.ErrorCode

import se.caldevio.android.kotlin.meeting.api.MeetingRoomTimelineAPI

/**
 * The when covers every enum value with no else branch, so adding a ClientErrorType fails to
 * compile until it is mapped here.
 */
fun MeetingState.ClientError.ClientErrorType.toTimelineEvent(): MeetingRoomTimelineAPI.Event =
    when (this) {
        MeetingState.ClientError.ClientErrorType.AUTHENTICATION -> MeetingRoomTimelineAPI.Event.CLIENT_AUTH_ERROR
        MeetingState.ClientError.ClientErrorType.CONNECTION -> MeetingRoomTimelineAPI.Event.CLIENT_CONNECTION_ERROR
        MeetingState.ClientError.ClientErrorType.LIFECYCLE -> MeetingRoomTimelineAPI.Event.CLIENT_LIFECYCLE_ERROR
    }

/**
 * Codes not listed yield null and stay unclassified. For example, ConnectionDropped maps to
 * CONNECTION, which the function above turns into CLIENT_CONNECTION_ERROR.
 */
fun OpentokError.toClientErrorType(): MeetingState.ClientError.ClientErrorType? =
    when (errorCode) {
        ErrorCode.SessionIllegalState,
        ErrorCode.P2PSessionMaxParticipants,
        ErrorCode.SessionSubscriberNotFound,
        ErrorCode.SessionPublisherNotFound, -> MeetingState.ClientError.ClientErrorType.LIFECYCLE
        ErrorCode.AuthorizationFailure, ErrorCode.InvalidSessionId, -> MeetingState.ClientError.ClientErrorType.AUTHENTICATION
        ErrorCode.ConnectionTimedOut,
        ErrorCode.ConnectionFailed,
        ErrorCode.NoMessagingServer,
        ErrorCode.ConnectionRefused,
        ErrorCode.SessionStateFailed,
        ErrorCode.SessionInternalError,
        ErrorCode.ConnectionDropped,
        ErrorCode.SessionBlockedCountry,
        ErrorCode.SessionConnectionLimitExceeded,
        ErrorCode.SessionNullOrInvalidParameter,
        ErrorCode.SubscriberInternalError,
        ErrorCode.SubscriberServerCannotFindStream,
        ErrorCode.SubscriberStreamLimitExceeded,
        ErrorCode.SubscriberWebRTCError,
        -> MeetingState.ClientError.ClientErrorType.CONNECTION
        else -> null
    }
