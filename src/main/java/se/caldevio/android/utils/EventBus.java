/*
 * Holds one eagerly created Otto bus for the process; getInstance and get return that same
 * instance.
 */
package se.caldevio.android.utils;

import com.squareup.otto.Bus;

public class EventBus extends Bus {
    private static EventBus ourInstance = new EventBus();

    public static EventBus getInstance() {
        return ourInstance;
    }

    public static EventBus get() {
        return ourInstance;
    }



    private EventBus() {
    }
}
