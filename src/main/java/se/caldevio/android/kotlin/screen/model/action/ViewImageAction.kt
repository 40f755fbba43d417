/*
 * An action that shows a RemoteImage full screen; the image is a plain constructor property, and
 * the data payload simply returns it.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.RemoteImage

/**
 * Shows an image full screen.
 */
data class ViewImageAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    val image: RemoteImage = RemoteImage()
) : Action() {
    override val type: String
        get() = "view_image"

    /**
     * Exposes image as the payload, so code that reads data gets the same object as image.
     */
    override val data: RemoteImage
        get() = image
}
