package se.caldevio.android.kotlin.extension

import android.widget.ImageView
import com.squareup.picasso.Picasso
import se.caldevio.android.kotlin.screen.model.RemoteImage

/**
 * Shows a server image: its url through Picasso, else the bundled drawable of its name. Its
 * accessibility label becomes the content description and its tint, if any, is applied.
 */
fun ImageView.load(image: RemoteImage?) {
    image ?: return
    contentDescription = image.accessibilityLabel
    val url = image.url
    val name = image.name
    when {
        !url.isNullOrEmpty() -> Picasso.get().load(url).into(this)
        !name.isNullOrEmpty() -> resources.getIdentifier(name, "drawable", context.packageName)
            .takeIf { it != 0 }
            ?.let { setImageResource(it) }
    }
    image.tintColor?.let { setColorFilter(it.value) }
}
