/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK: only the members the app calls. The video
 * service can't be reached from here, so a session never connects: connect() reports a
 * ConnectionFailed error to the session listener, and nothing is ever published or received.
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
