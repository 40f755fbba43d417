/*
 * A FrameLayout showing a portrait: a rounded card of a given size and colour, with optional text
 * and an optional rounded image on top. The first setup applies the given layout params, converts
 * a five-column UserPortrait into the screen-model UserPortrait and hands it to the second setup,
 * which does the real work. Width, height and corner radius arrive in dp and are turned into
 * pixels here.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import se.caldevio.android.databinding.ViewUserPortraitBinding
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.screen.model.fivecolumn.UserPortrait
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.image.ImageUtil

class UserPortraitView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as parent puts the layout's views straight into this FrameLayout,
     * so binding is ready before any setup call.
     */
    private val binding = ViewUserPortraitBinding.inflate(LayoutInflater.from(context), this)

    fun setup(content: UserPortrait, lp: ViewGroup.LayoutParams) {
        layoutParams = lp
        // Only bgColor may be null here, so a five-column portrait without it keeps whatever
        // background the view already had.
        setup(with(content) {
            se.caldevio.android.kotlin.screen.model.UserPortrait(
                width = size.width,
                height = size.height,
                bgColor = bgColor?.value,
                circleColor = circleColor.value,
                image = image,
                text = text,
                cornerRadius = cornerRadius
            )
        })
    }

    fun setup(userPortrait: se.caldevio.android.kotlin.screen.model.UserPortrait) {
        with(binding.circleView) {
            // The existing params object is changed and then assigned back, because assigning it
            // is what makes the card view lay itself out again at the new size.
            layoutParams.also {
                it.width = DpUtil.pxFromDp(this@UserPortraitView.context, userPortrait.width)
                it.height = DpUtil.pxFromDp(this@UserPortraitView.context, userPortrait.height)
            }.also {
                this.layoutParams = it
            }
            radius = DpUtil.pxFromDp(this@UserPortraitView.context, userPortrait.cornerRadius.toFloat())
        }
        // A null colour leaves the previous colour in place, which matters when a view is set up
        // twice.
        userPortrait.bgColor?.let(::setBackgroundColor)
        userPortrait.circleColor?.let(binding.circleView::setCardBackgroundColor)
        userPortrait.text?.let {
            binding.textTextView.setXMLAttributedText(it)
            binding.textTextView.visible()
        } ?: run {
            binding.textTextView.gone()
        }
        // also returns the image itself, so the run branch runs only when image is null and the
        // image view is hidden.
        userPortrait.image?.also { image ->
            ImageUtil.setRoundedImageWithFallback(
                binding.imageImageView,
                image.name,
                image.url,
                context,
                0
            )
            binding.imageImageView.visible()
        } ?: run {
            binding.imageImageView.gone()
        }
        // Lets children draw into the padding area instead of being cut off at it.
        clipToPadding = false
    }
}
