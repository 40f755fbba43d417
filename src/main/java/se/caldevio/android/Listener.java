/*
 * Declares a single no-argument callback for notifying a caller.
 */
package se.caldevio.android;

public interface Listener {
    void callback();
}
