/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK: only the members the app calls. The video
 * service can't be reached from here, so a session never connects: connect() reports a
 * ConnectionFailed error to the session listener, and nothing is ever published or received.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        LOW,
        MEDIUM,
        HIGH
    }

    public enum CameraCaptureFrameRate {
        FPS_1,
        FPS_7,
        FPS_15,
        FPS_30
    }

    public static class Builder {
        private final Context context;
        private String name;
        private BaseVideoCapturer capturer;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder capturer(BaseVideoCapturer capturer) {
            this.capturer = capturer;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name, capturer);
        }
    }

    private Publisher(Context context, String name, BaseVideoCapturer capturer) {
        super(context, name, capturer);
    }

    /**
     * Switches to the device's next camera, when the capturer can switch.
     */
    public void cycleCamera() {
        if (getCapturer() instanceof BaseVideoCapturer.CaptureSwitch) {
            ((BaseVideoCapturer.CaptureSwitch) getCapturer()).cycleCamera();
        }
    }
}
