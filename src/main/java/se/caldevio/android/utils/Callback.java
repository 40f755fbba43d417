package se.caldevio.android.utils;

/**
 * @brief: Simple interface for callbacks
 */

public interface Callback<T> {
    /**
     * Receives the outcome of an async call or dialog. Implementations must accept null, which
     * several callers pass on cancel.
     */
    void handle(T result);
}
