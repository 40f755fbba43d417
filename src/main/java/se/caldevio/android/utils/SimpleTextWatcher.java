package se.caldevio.android.utils;

import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only react to the changed text: they implement afterTextChanged,
 * and the two calls before it are ignored.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignored: only the text after the change matters to subclasses.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignored: only the text after the change matters to subclasses.
    }
}
