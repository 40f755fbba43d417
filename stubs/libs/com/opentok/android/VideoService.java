/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK and its video service, which can't be had
 * here: only the members the app calls. The service runs in this process (VideoService): a session
 * connects with a session id and token that the stand-in server issued, publishing reports the
 * user's own stream, the other side's stream arrives when the server publishes it, a subscriber
 * shows a plain placeholder view, and VideoService.dropConnections() drops the connections.
 */
package com.opentok.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The video service's side: the sessions the app's server created with the tokens it issued, the
 * other side's stream in each session, and the app's connected sessions. The stand-in server
 * creates sessions, issues tokens and publishes the other side; a host or test drops connections.
 */
public final class VideoService {
    private static final Map<String, Set<String>> tokens = new HashMap<>();
    private static final Map<String, Stream> others = new HashMap<>();
    private static final List<Session> connected = new ArrayList<>();

    private VideoService() {
    }

    /** A new session; its id. */
    public static synchronized String createSession() {
        String sessionId = "session-" + UUID.randomUUID();
        tokens.put(sessionId, new HashSet<>());
        return sessionId;
    }

    /** A new token for [sessionId], which connect() then accepts. */
    public static synchronized String issueToken(String sessionId) {
        String token = "token-" + UUID.randomUUID();
        tokens.get(sessionId).add(token);
        return token;
    }

    /** The other side ([name]) publishes its stream in [sessionId]; connected sessions receive it. */
    public static void publish(String sessionId, String name) {
        Stream stream = new Stream(name + "-" + UUID.randomUUID());
        for (Session session : sessions(sessionId, stream)) {
            session.streamReceived(stream);
        }
    }

    /** The setting that drops every connection now (a lost network). */
    public static void dropConnections() {
        for (Session session : sessions(null, null)) {
            session.drop();
        }
    }

    private static synchronized List<Session> sessions(String sessionId, Stream stream) {
        if (stream != null) {
            others.put(sessionId, stream);
        }
        List<Session> list = new ArrayList<>();
        for (Session session : connected) {
            if (sessionId == null || session.getSessionId().equals(sessionId)) {
                list.add(session);
            }
        }
        return list;
    }

    /** Connects [session] when [token] was issued for its session id. */
    static synchronized boolean connect(Session session, String token) {
        Set<String> issued = tokens.get(session.getSessionId());
        if (issued == null || !issued.contains(token)) {
            return false;
        }
        connected.add(session);
        return true;
    }

    static synchronized Stream other(String sessionId) {
        return others.get(sessionId);
    }

    static synchronized void disconnect(Session session) {
        connected.remove(session);
    }
}
