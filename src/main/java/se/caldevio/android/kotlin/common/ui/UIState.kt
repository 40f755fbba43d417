package se.caldevio.android.kotlin.common.ui

/**
 * What a screen shows besides its content: nothing, a loading indicator or an error dialog.
 */
sealed class UIState {
    object Idle : UIState()
    object Loading : UIState()

    /**
     * A null title or button text leaves the screen's own default in place.
     */
    data class Error(
        val message: String?,
        val title: String? = null,
        val buttonText: String? = null,
    ) : UIState()
}
