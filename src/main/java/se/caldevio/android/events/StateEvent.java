/*
 * Event with a fixed State; success() and isLoading() read that state, so the inherited success
 * field is not used. The copy constructor takes only the state, falling back to IDLE for null, and
 * leaves the error fields unset.
 */
package se.caldevio.android.events;

public class StateEvent extends se.caldevio.android.events.EventBusEvent {

    private final State state;

    public StateEvent(State state) {
        this.state = state;
    }

    public StateEvent(State state, String errorMessage) {
        this.state = state;
        this.errorMessage = errorMessage;
    }

    public StateEvent(StateEvent event) {
        this.state = event != null ? event.state : State.IDLE;
    }

    public State getState() {
        return state;
    }

    public boolean isLoading() {
        return state != null && state == State.LOADING;
    }

    @Override
    public boolean success() {
        return state != null && state == State.SUCCESS;
    }

    public enum State { IDLE, LOADING, SUCCESS, ERROR }
}
