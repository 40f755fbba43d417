package se.caldevio.android.kotlin.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * An image over a title and a subtitle, centred, for a screen part: the image is a drawable named
 * by the server. Drawn by the device recovery screen's image info view.
 */
class ImageInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val content = se.caldevio.android.kotlin.devicerecovery.ui.ImageInfoView(context)

    init {
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * An unknown or missing image name shows no image.
     */
    fun setup(imageName: String?, title: String?, subtitle: String?) {
        val imageRes = imageName?.let { resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
        content.setup(imageRes, title.orEmpty(), subtitle.orEmpty())
    }
}
