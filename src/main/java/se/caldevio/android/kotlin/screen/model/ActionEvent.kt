package se.caldevio.android.kotlin.screen.model

import android.view.View
import se.caldevio.android.kotlin.screen.model.action.Action

/**
 * An action to run, with the view that triggered it (null when none did, e.g. an on-load action).
 */
data class ActionEvent(
    val view: View? = null,
    val action: Action
)
