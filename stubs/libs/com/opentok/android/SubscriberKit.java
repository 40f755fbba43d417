/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK: only the members the app calls. The video
 * service can't be reached from here, so a session never connects: connect() reports a
 * ConnectionFailed error to the session listener, and nothing is ever published or received.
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

    void reportError(OpentokError error) {
        if (subscriberListener != null) {
            subscriberListener.onError(this, error);
        }
    }
}
