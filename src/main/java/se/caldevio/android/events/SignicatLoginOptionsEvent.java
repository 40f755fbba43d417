/*
 * Carries the login options list. The JSONArray constructor derives the state, SUCCESS for a
 * non-null list and ERROR for null; the State constructor leaves options null.
 */
package se.caldevio.android.events;

import org.json.JSONArray;

public class SignicatLoginOptionsEvent extends StateEvent {
    private JSONArray options;

    public SignicatLoginOptionsEvent(State state) {
        super(state);
    }

    public SignicatLoginOptionsEvent(JSONArray options) {
        super(options != null ? State.SUCCESS : State.ERROR);

        this.options = options;
    }

    public JSONArray getOptions() {
        return options;
    }
}
