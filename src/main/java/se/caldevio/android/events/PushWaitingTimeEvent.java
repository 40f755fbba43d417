/*
 * Bus event with no fields, so only its type is delivered.
 */
package se.caldevio.android.events;

public class PushWaitingTimeEvent {
}
