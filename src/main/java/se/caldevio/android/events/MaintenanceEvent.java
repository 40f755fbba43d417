/*
 * Bus event carrying one message string, fixed when the event is created.
 */
package se.caldevio.android.events;

public class MaintenanceEvent {

    private String message;

    public MaintenanceEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
