package se.caldevio.android.kotlin.screen.model.input

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * A holder or view that reports input changes and input requests to its listener.
 */
interface ScreenInputEvent {
    var inputEventListener: Listener?

    interface Listener {
        fun onInputUpdate(inputEvent: InputEvent)

        fun requestAction(inputAction: InputAction)
    }

    /**
     * Something an input needs from its screen (an image picked and uploaded, a country chosen).
     */
    sealed class InputAction {
        abstract val inputId: String?

        data class ImagePicker(
            override val inputId: String?,
            val fileUploadEndpoint: FlexHttpCall,
            val uploadClickedTracker: CustomStructuredEvent? = null,
            val uploadInitiatedTracker: CustomStructuredEvent? = null,
            val uploadFailedTracker: CustomStructuredEvent? = null,
            val uploadDoneTracker: CustomStructuredEvent? = null,
            val uploadCancelledTracker: CustomStructuredEvent? = null,
        ) : InputAction()

        data class OpenCountryPicker(
            override val inputId: String?
        ) : InputAction()

        data class RemoveImage(
            override val inputId: String?,
            val imageId: String
        ) : InputAction()

        data class RetryFileUpload(
            override val inputId: String?,
            val imageId: String
        ) : InputAction()
    }
}
