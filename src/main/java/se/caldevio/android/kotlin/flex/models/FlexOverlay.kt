package se.caldevio.android.kotlin.flex.models

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * Shown over the current node without becoming a node of its own; the JSON "type" names the kind.
 */
sealed class FlexOverlay {
    val snowplowEvent: CustomStructuredEvent? = null

    /**
     * Dismissed after [autoDismissTime] seconds, then [completionNavigation] runs.
     */
    data class Splash(
        val autoDismissTime: Double = 0.0,
        val title: String? = null,
        val subtitle: String? = null,
        val image: RemoteImage? = null,
        val completionNavigation: FlexNavigation? = null
    ) : FlexOverlay()

    data class Alert(
        val title: String? = null,
        val message: String? = null,
        val actions: List<AlertAction> = emptyList()
    ) : FlexOverlay()

    /**
     * A search screen; [call] gives its results.
     */
    data class Search(
        val call: FlexHttpCall = FlexHttpCall(""),
        val placeholder: String? = null
    ) : FlexOverlay()

    /**
     * A BankID signing started by [startCall].
     */
    data class BankIdSigning(val startCall: FlexHttpCall = FlexHttpCall("")) : FlexOverlay()

    /**
     * A button of an alert; without a navigation it only closes the alert.
     */
    data class AlertAction(val title: String = "", val navigation: FlexNavigation? = null)

    companion object {
        fun gsonFactory(): RuntimeTypeAdapterFactory<FlexOverlay> =
            RuntimeTypeAdapterFactory.of(FlexOverlay::class.java, "type")
                .registerSubtype(Splash::class.java, "splash")
                .registerSubtype(Alert::class.java, "alert")
                .registerSubtype(Search::class.java, "search")
                .registerSubtype(BankIdSigning::class.java, "bankid_signing")
    }
}
