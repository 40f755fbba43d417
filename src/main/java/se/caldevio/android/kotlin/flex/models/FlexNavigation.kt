package se.caldevio.android.kotlin.flex.models

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * Where a flex graph goes next; the JSON "type" names the kind. It is also the data of a
 * "flex_navigate" action, so a screen can move its flex graph on.
 */
sealed class FlexNavigation : ActionData() {
    val snowplowEvent: CustomStructuredEvent? = null

    /**
     * Shows [node] on top of the current one.
     */
    data class Forward(val node: FlexNode) : FlexNavigation()

    /**
     * Closes the flex graph; [relaunch] restarts the app, and [urlToOpen] is opened after.
     */
    data class Finish(val relaunch: Boolean = false, val urlToOpen: String? = null) : FlexNavigation()

    /**
     * The navigation to take is the answer of [call], made with [destinationMemory] when given.
     */
    data class Reference(
        val call: FlexHttpCall = FlexHttpCall(""),
        val destinationMemory: FlexMemory? = null
    ) : FlexNavigation()

    data class Overlay(val overlay: FlexOverlay) : FlexNavigation()

    /**
     * Goes back to the node [destinationId], handing it new memory, an action to run and an
     * updated node.
     */
    data class Unwind(
        val destinationId: String = "",
        val destinationMemory: FlexMemory? = null,
        val destinationScreenAction: Action? = null,
        val destinationUpdate: DestinationUpdate? = null
    ) : FlexNavigation()

    /**
     * Shows [node] in a modal activity of its own, which carries the current memory.
     */
    data class Modal(val node: FlexNode) : FlexNavigation()

    data class DestinationUpdate(val node: FlexNode)

    companion object {
        fun gsonFactory(): RuntimeTypeAdapterFactory<FlexNavigation> =
            RuntimeTypeAdapterFactory.of(FlexNavigation::class.java, "type")
                .registerSubtype(Forward::class.java, "forward")
                .registerSubtype(Finish::class.java, "finish")
                .registerSubtype(Reference::class.java, "reference")
                .registerSubtype(Overlay::class.java, "overlay")
                .registerSubtype(Unwind::class.java, "unwind")
                .registerSubtype(Modal::class.java, "modal")
    }
}
