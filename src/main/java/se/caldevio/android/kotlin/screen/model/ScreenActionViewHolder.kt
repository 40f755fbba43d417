package se.caldevio.android.kotlin.screen.model

/**
 * A view holder (or view) whose taps run actions through its listener.
 */
interface ScreenActionViewHolder {
    var actionListener: Listener?

    interface Listener {
        fun onAction(actionEvent: ActionEvent)
    }
}
