package se.caldevio.android.kotlin.common.utils

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * Sets the IME options, falling back to [EditorInfo.IME_ACTION_NONE] when "next" is requested
 * but there is no focusable view below this one.
 */
fun TextView.setSanitisedImeOptions(imeAction: Int) {
	var newAction = imeAction
	if (newAction == EditorInfo.IME_ACTION_NEXT) {
		// No view below, or one that cannot take focus, means "next" has nowhere to go, so it
		// becomes NONE.
		val focusedView = focusSearch(View.FOCUS_DOWN)
		if (focusedView == null || !focusedView.isFocusable) {
			newAction = EditorInfo.IME_ACTION_NONE
		}
	}
	imeOptions = newAction
}

/**
 * Handles the "next" action by moving focus to the view below and consumes the action when
 * that view refuses focus.
 */
fun TextView.workaroundOnKeyUpCrash() {
	setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			val view = v?.focusSearch(View.FOCUS_DOWN)
			if (view != null) {
				// Returning true consumes the action when the view below refuses focus; otherwise
				// false keeps default handling.
				if (!view.requestFocus(View.FOCUS_FORWARD)) {
					return@setOnEditorActionListener true
				}
			}
		}

		false
	}
}
