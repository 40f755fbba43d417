package se.caldevio.android.config;

/**
 * Configuration settings for the OpenTok API.
 */
public class OpenTokConfig {

    // Change to `true` if you want to subscribe to your own stream.
    public static final boolean SUBSCRIBE_TO_SELF = false;

}
