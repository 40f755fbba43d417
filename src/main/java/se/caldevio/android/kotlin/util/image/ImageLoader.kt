package se.caldevio.android.kotlin.util.image

import android.widget.ImageView
import org.koin.dsl.module
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Shows a [RemoteImage] in an image view: the app's drawable of that name when there is one,
 * else the image at its URL (see [ImageUtil.setImageWithFallback]), scaled to [Size] (dp) when
 * given.
 */
class ImageLoader {
    companion object {
        val module = module {
            single { ImageLoader() }
        }
    }

    fun load(imageView: ImageView, image: RemoteImage, imageSize: Size? = null) {
        val context = imageView.context
        val shown = if (imageSize != null) {
            ImageUtil.setImageWithFallback(
                context, imageView,
                DpUtil.pxFromDp(context, imageSize.width).toInt(),
                DpUtil.pxFromDp(context, imageSize.height).toInt(),
                image.name, image.url, 0
            )
        } else {
            ImageUtil.setImageWithFallback(context, imageView, image.name, image.url, 0)
        }
        // An image with neither a known name nor a URL leaves the view empty.
        if (!shown) imageView.setImageDrawable(null)
    }
}
