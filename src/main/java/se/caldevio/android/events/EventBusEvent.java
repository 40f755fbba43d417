/*
 * Base for bus events: subclasses set the protected error fields, and success stays false unless a
 * subclass sets or overrides it.
 */
package se.caldevio.android.events;

public class EventBusEvent {

    protected boolean success;
    protected String errorMessage;
    protected String errorTitle;

    public boolean success() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }
}
