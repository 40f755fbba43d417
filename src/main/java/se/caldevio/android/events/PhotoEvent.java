/*
 * Photo event with a state, the file Uri and an optional image code, which is null when the
 * two-argument constructor is used. Add and Error are separate event types, not StateEvents.
 */
package se.caldevio.android.events;

import android.net.Uri;

public class PhotoEvent extends StateEvent {
    private Uri uri;
    private String imageCode;

    public PhotoEvent(State state, Uri uri) {
        this(state, uri, null);
    }

    public PhotoEvent(State state, Uri uri, String imageCode) {
        super(state);
        this.uri = uri;
        this.imageCode = imageCode;
    }

    public Uri getFileUri() {
        return uri;
    }

    public String getImageCode() {
        return imageCode;
    }

    public static class Add {
        public Uri uri;

        public Add(Uri uri) {
            this.uri = uri;
        }
    }

    public static class Error {
    }
}
