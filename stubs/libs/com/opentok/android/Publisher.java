/*
 * Stand-in for the OpenTok (Vonage Video) Android SDK and its video service, which can't be had
 * here: only the members the app calls. The service runs in this process (VideoService): a session
 * connects with a session id and token that the stand-in server issued, publishing reports the
 * user's own stream, the other side's stream arrives when the server publishes it, a subscriber
 * shows a plain placeholder view, and VideoService.dropConnections() drops the connections.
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
