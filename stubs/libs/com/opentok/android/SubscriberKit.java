/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK and its video service, which can't be had
 * here: only the members the app calls. The service runs in this process (VideoService): a session
 * connects with a session id and token that the stand-in server issued, publishing reports the
 * user's own stream, the other side's stream arrives when the server publishes it, a subscriber
 * shows a plain placeholder view, and VideoService.dropConnections() drops the connections.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    private final Stream stream;
    private final BaseVideoRenderer renderer;
    private SubscriberListener subscriberListener;
    private VideoListener videoListener;
    private AudioLevelListener audioLevelListener;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.renderer = new BaseVideoRenderer(context);
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        this.audioLevelListener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return renderer.getView();
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    /** Subscribed: connected, and the placeholder view has its first frame. */
    void reportConnected() {
        if (subscriberListener != null) {
            subscriberListener.onConnected(this);
        }
        if (videoListener != null) {
            videoListener.onVideoDataReceived(this);
        }
    }

    void reportError(OpentokError error) {
        if (subscriberListener != null) {
            subscriberListener.onError(this, error);
        }
    }
}
