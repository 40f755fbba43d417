/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK: only the members the app calls. The video
 * service can't be reached from here, so a session never connects: connect() reports a
 * ConnectionFailed error to the session listener, and nothing is ever published or received.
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
