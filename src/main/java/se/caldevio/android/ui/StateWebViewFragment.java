/*
 * Shows a web page with JavaScript enabled and keeps the WebView's page state across recreation.
 * The fragment instance is retained, and the WebView's saved state is stored as a nested Bundle
 * under one key and restored when the view is rebuilt.
 */
package se.caldevio.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewFragment;

public class StateWebViewFragment extends WebViewFragment {

    private final String KEY_STATE = "state";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getWebView().getSettings().setJavaScriptEnabled(true);
        // Restores only when a saved Bundle carries that key, so on a first launch the page starts
        // with no restored state.
        Bundle state = savedInstanceState != null ? (Bundle) savedInstanceState.getParcelable(KEY_STATE) : null;
        if (state != null)
            getWebView().restoreState(state);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = new Bundle();
        getWebView().saveState(state);
        outState.putParcelable(KEY_STATE, state);
    }

}
