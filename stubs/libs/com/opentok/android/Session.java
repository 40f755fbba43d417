/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK and its video service, which can't be had
 * here: only the members the app calls. The service runs in this process (VideoService): a session
 * connects with a session id and token that the stand-in server issued, publishing reports the
 * user's own stream, the other side's stream arrives when the server publishes it, a subscriber
 * shows a plain placeholder view, and VideoService.dropConnections() drops the connections.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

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
    private Connection connection;

    private Session(String apiKey, String sessionId, String proxyUrl) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.proxyUrl = proxyUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Null while the session is not connected.
     */
    public Connection getConnection() {
        return connection;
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
     * Connects when the video service issued [token] for this session, then hands on the other
     * side's stream if it is there; else reports the refusal. Listeners hear on the main thread.
     */
    public void connect(String token) {
        handler.post(() -> {
            if (!VideoService.connect(this, token)) {
                error(OpentokError.ErrorCode.AuthorizationFailure, "Token not valid for session " + sessionId);
                return;
            }
            connection = new Connection("connection-" + UUID.randomUUID());
            if (sessionListener != null) {
                sessionListener.onConnected(this);
            }
            Stream other = VideoService.other(sessionId);
            if (other != null) {
                streamReceived(other);
            }
        });
    }

    public void disconnect() {
        if (connection == null) {
            return;
        }
        connection = null;
        VideoService.disconnect(this);
        handler.post(() -> {
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    void streamReceived(Stream stream) {
        handler.post(() -> {
            if (connection != null && sessionListener != null) {
                sessionListener.onStreamReceived(this, stream);
            }
        });
    }

    /**
     * The connection drops: with a reconnection listener the session reconnects (reconnecting, then
     * reconnected); without one it reports the drop and is disconnected.
     */
    void drop() {
        handler.post(() -> {
            if (connection == null) {
                return;
            }
            if (reconnectionListener != null) {
                reconnectionListener.onReconnecting(this);
                handler.post(() -> reconnectionListener.onReconnected(this));
                return;
            }
            error(OpentokError.ErrorCode.ConnectionDropped, "Connection to session " + sessionId + " dropped");
            disconnect();
        });
    }

    private void error(OpentokError.ErrorCode code, String message) {
        if (sessionListener != null) {
            sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain, code, message));
        }
    }

    public void publish(PublisherKit publisher) {
        handler.post(() -> {
            if (connection == null) {
                publisher.reportError(new OpentokError(OpentokError.Domain.PublisherErrorDomain,
                        OpentokError.ErrorCode.SessionIllegalState, "Not connected to session " + sessionId));
            } else {
                publisher.reportStream(new Stream("publisher-" + UUID.randomUUID()));
            }
        });
    }

    public void subscribe(SubscriberKit subscriber) {
        handler.post(() -> {
            if (connection == null) {
                subscriber.reportError(new OpentokError(OpentokError.Domain.SubscriberErrorDomain,
                        OpentokError.ErrorCode.SessionIllegalState, "Not connected to session " + sessionId));
            } else {
                subscriber.reportConnected();
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
