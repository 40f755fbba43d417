/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK and its video service, which can't be had
 * here: only the members the app calls. The service runs in this process (VideoService): a session
 * connects with a session id and token that the stand-in server issued, publishing reports the
 * user's own stream, the other side's stream arrives when the server publishes it, a subscriber
 * shows a plain placeholder view, and VideoService.dropConnections() drops the connections.
 */
package com.opentok.android;

public class OpentokError {

    public enum Domain {
        SessionErrorDomain,
        PublisherErrorDomain,
        SubscriberErrorDomain
    }

    public enum ErrorCode {
        UnknownError,
        AuthorizationFailure,
        InvalidSessionId,
        ConnectionFailed,
        NoMessagingServer,
        ConnectionRefused,
        SessionStateFailed,
        P2PSessionMaxParticipants,
        SessionConnectionTimeout,
        SessionInternalError,
        SessionInvalidSignalType,
        SessionSignalDataTooLong,
        SessionSignalTypeTooLong,
        ConnectionDropped,
        SessionDisconnected,
        PublisherInternalError,
        PublisherWebRTCError,
        PublisherUnableToPublish,
        PublisherUnexpectedPeerConnectionDisconnection,
        PublisherCannotAccessCamera,
        PublisherCameraAccessDenied,
        ConnectionTimedOut,
        SubscriberWebRTCError,
        SubscriberServerCannotFindStream,
        SubscriberStreamLimitExceeded,
        SubscriberInternalError,
        SessionIllegalState,
        SessionBlockedCountry,
        SessionConnectionLimitExceeded,
        SessionNullOrInvalidParameter,
        SessionSubscriberNotFound,
        SessionPublisherNotFound
    }

    private final Domain domain;
    private final ErrorCode errorCode;
    private final String message;

    public OpentokError(Domain domain, ErrorCode errorCode, String message) {
        this.domain = domain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return domain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return new Exception(domain + " " + errorCode + ": " + message);
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
