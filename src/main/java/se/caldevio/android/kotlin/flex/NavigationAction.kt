package se.caldevio.android.kotlin.flex

import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.screen.model.action.Action

/**
 * What FlexViewModel asks its activity to do with the flex graph's fragments.
 */
sealed class NavigationAction {
    data class Finish(val relaunch: Boolean, val urlToOpen: String?) : NavigationAction()

    /**
     * Pops back to the fragment tagged [destinationId]; a modal activity hands it back to its
     * caller as JSON.
     */
    data class Unwind(
        val destinationId: String,
        val destinationMemory: FlexMemory?,
        val destinationAction: Action?,
        val destinationUpdate: FlexNavigation.DestinationUpdate?
    ) : NavigationAction()

    data class Modal(val data: FlexNavigation.Modal, val memory: FlexMemory?) : NavigationAction()

    object GoBack : NavigationAction()
}
