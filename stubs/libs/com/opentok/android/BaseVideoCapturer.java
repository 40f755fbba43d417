/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK and its video service, which can't be had
 * here: only the members the app calls. The service runs in this process (VideoService): a session
 * connects with a session id and token that the stand-in server issued, publishing reports the
 * user's own stream, the other side's stream arrives when the server publishes it, a subscriber
 * shows a plain placeholder view, and VideoService.dropConnections() drops the connections.
 */
package com.opentok.android;

/**
 * What a publisher takes its video from; the app's own capturers extend it.
 */
public abstract class BaseVideoCapturer {

    /**
     * A capturer that can switch between the device's cameras.
     */
    public interface CaptureSwitch {
        void cycleCamera();

        int getCameraIndex();

        void swapCamera(int index);
    }

    public static class CaptureSettings {
        public int width;
        public int height;
        public int fps;
        public int expectedDelay;
        public int format;
        public boolean mirrorInLocalRender;
    }

    public static final int ARGB = 0;
    public static final int NV21 = 1;
    public static final int ABGR = 2;

    public abstract void init();

    public abstract int startCapture();

    public abstract int stopCapture();

    public abstract void destroy();

    public abstract boolean isCaptureStarted();

    public abstract CaptureSettings getCaptureSettings();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Frames go to the publisher's stream; with no session to send them to, they are dropped.
     */
    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirrorX) {
    }
}
