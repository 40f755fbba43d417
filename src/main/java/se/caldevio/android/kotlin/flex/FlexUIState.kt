/*
 * Defines the one-off UI commands a flex view model sends to its screen: action bar visibility,
 * title, redraw, toolbar refresh, back-button mode and a progress value.
 */
package se.caldevio.android.kotlin.flex

sealed class FlexUIState {
    object HideActionBar: FlexUIState()
    object ShowActionBar: FlexUIState()
    object UpdateToolbar: FlexUIState()
    data class ActionBarTitle(val value: String?): FlexUIState()
    object RedrawActionBar: FlexUIState()
    data class Progress(val value: Double?): FlexUIState()
    object HideActionBarBack: FlexUIState()
    object ShowActionBarBack: FlexUIState()
    object ResetActionBarBack: FlexUIState()
}
