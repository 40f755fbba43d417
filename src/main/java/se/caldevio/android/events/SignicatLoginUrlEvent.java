/*
 * Carries a login URL; the String constructor sets SUCCESS for a non-null URL and ERROR otherwise,
 * and the State constructor leaves it null.
 */
package se.caldevio.android.events;

public class SignicatLoginUrlEvent extends StateEvent {
    private String url;

    public SignicatLoginUrlEvent(State state) {
        super(state);
    }

    public SignicatLoginUrlEvent(String url) {
        super(url != null ? State.SUCCESS : State.ERROR);

        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
