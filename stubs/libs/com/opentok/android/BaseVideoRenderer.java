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

/**
 * Draws nothing: no frame ever arrives. Its view is a blank view that keeps the style it is given.
 */
public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";

    private final View view;
    private String scaleStyle = STYLE_VIDEO_FIT;

    BaseVideoRenderer(Context context) {
        this.view = new View(context);
    }

    public void setStyle(String key, String value) {
        if (STYLE_VIDEO_SCALE.equals(key)) {
            scaleStyle = value;
        }
    }

    public String getScaleStyle() {
        return scaleStyle;
    }

    public View getView() {
        return view;
    }
}
