/*
 * Maps each push notification kind to a fixed integer code, stored in its public code field.
 */
package se.caldevio.android.config;

public class Enums {

    /**
     * Notification types with their codes
     */
    public enum Notification {
        DOCTOR_CALLING(1),
        PRESCRIPTION(2),
        INBOX(3);

        public int code;

        Notification(int code) {
            this.code = code;
        }
    }

}
