/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK: only the members the app calls. The video
 * service can't be reached from here, so a session never connects: connect() reports a
 * ConnectionFailed error to the session listener, and nothing is ever published or received.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;
        private String proxyUrl;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Builder setProxyUrl(String proxyUrl) {
            this.proxyUrl = proxyUrl;
            return this;
        }

        public Session build() {
            return new Session(apiKey, sessionId, proxyUrl);
        }
    }

    private final String apiKey;
    private final String sessionId;
    private final String proxyUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private ReconnectionListener reconnectionListener;
    private SignalListener signalListener;

    private Session(String apiKey, String sessionId, String proxyUrl) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.proxyUrl = proxyUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Null: the session is never connected.
     */
    public Connection getConnection() {
        return null;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setReconnectionListener(ReconnectionListener listener) {
        this.reconnectionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    /**
     * The video service can't be reached: the session listener is told so on the main thread, as
     * the SDK reports a failed connection.
     */
    public void connect(String token) {
        final String where = proxyUrl != null ? " (through " + proxyUrl + ")" : "";
        handler.post(() -> {
            if (sessionListener != null) {
                sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain,
                        OpentokError.ErrorCode.ConnectionFailed,
                        "The video service can't be reached from this app" + where + "; session " + sessionId + " was not joined"));
            }
        });
    }

    /**
     * Never connected, so there is nothing to leave and no disconnect to report.
     */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
    }

    public void publish(PublisherKit publisher) {
        publisher.reportError(new OpentokError(OpentokError.Domain.PublisherErrorDomain,
                OpentokError.ErrorCode.SessionIllegalState, "Not connected to session " + sessionId));
    }

    public void subscribe(SubscriberKit subscriber) {
        subscriber.reportError(new OpentokError(OpentokError.Domain.SubscriberErrorDomain,
                OpentokError.ErrorCode.SessionIllegalState, "Not connected to session " + sessionId));
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
