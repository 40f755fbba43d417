/*
 * Turns one ButtonPart into a styled, clickable button, and its setup method can be called again
 * on the same view. The constructor inflates the layout, attaches it and applies the bold font
 * once. setup then sets the click listener, text, enabled state, size, padding, margins, color
 * state lists, background and an optional icon image. Both branches of each optional part write
 * their values, so nothing from an earlier call carries over.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.ScreenButtonBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.screen.model.ButtonPart
import se.caldevio.android.kotlin.util.ColorsUtil
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.image.ImageUtil

class ScreenButton
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {
        // Resolved through Koin on first access, which happens in init when the typeface is
        // applied.
        private val appFont: AppFont by inject()

        // Inflated with no parent and attached in init, so it becomes this FrameLayout's only
        // child.
        private val binding: ScreenButtonBinding = ScreenButtonBinding.inflate(LayoutInflater.from(context))

        init {
            addView(binding.root)
            binding.buttonText.typeface = appFont.bold
        }

        fun setup(
            buttonPart: ButtonPart,
            listener: OnClickListener
        ) {
            binding.buttonParent.setOnClickListener(listener)
            binding.buttonText.text = buttonPart.text
            binding.buttonParent.isEnabled = buttonPart.enabled
            // The button height is stored in dp and converted to pixels. Only the layout params
            // object is changed here; the reassignment further down applies it.
            binding.buttonParent.layoutParams.height = DpUtil.pxFromDp(context, buttonPart.buttonHeight)

            // With a padding value, the button wraps its content and is centered. Without one, it
            // fills the width and its padding is reset to zero. Either way, the cast needs
            // FrameLayout params on buttonParent.
            buttonPart.innerHorizontalPadding?.let {
                // Used as pixels, with no dp conversion, unlike the height and margins.
                val padding = it.toInt()
                (binding.buttonParent.layoutParams as LayoutParams).apply {
                    width = LayoutParams.WRAP_CONTENT
                    gravity = Gravity.CENTER
                }
                binding.buttonParent.setPadding(padding, 0, padding, 0)
            } ?: run {
                (binding.buttonParent.layoutParams as LayoutParams).apply {
                    width = LayoutParams.MATCH_PARENT
                    gravity = Gravity.CENTER
                }
                binding.buttonParent.setPadding(0, 0, 0, 0)
            }
            (binding.buttonParent.layoutParams as MarginLayoutParams).apply {
                setMargins(
                    DpUtil.pxFromDp(context, buttonPart.leadingMargin),
                    0,
                    DpUtil.pxFromDp(context, buttonPart.trailingMargin),
                    0
                )
                // Reassigning the params triggers a new layout, so the height, width, gravity and
                // margins changed above take effect.
                binding.buttonParent.layoutParams = this
            }
            binding.buttonText.setTextColor(
                ColorsUtil.createStateList(
                    buttonPart.textColor.value,
                    buttonPart.textColorActive.value
                )
            )

            // The background is built from the button color states and the text color states.
            binding.buttonParent.background =
                getBackgroundLayerDrawable(
                    buttonPart.icon(),
                    ColorsUtil.createStateList(buttonPart.buttonColor.value, buttonPart.buttonColorActive.value),
                    ColorsUtil.createStateList(buttonPart.textColor.value, buttonPart.textColorActive.value)
                )
            // The image goes in the start slot when leading and in the end slot otherwise. The
            // other slot is cleared, and both are cleared when there is no image.
            buttonPart.image?.let {
                if (it.leading) {
                    setupButtonImage(it, binding.buttonImageStart)
                    clearButtonImage(binding.buttonImageEnd)
                } else {
                    setupButtonImage(it, binding.buttonImageEnd)
                    clearButtonImage(binding.buttonImageStart)
                }
            } ?: run {
                clearButtonImage(binding.buttonImageStart)
                clearButtonImage(binding.buttonImageEnd)
            }
        }

        // GONE removes the slot from layout, so the text is not offset by an empty image.
        private fun clearButtonImage(target: ImageView) {
            target.setImageDrawable(null)
            target.visibility = GONE
        }

        private fun setupButtonImage(
            image: ButtonPart.Image,
            target: ImageView
        ) {
            // A missing width falls back to 0. A missing height keeps the view's current layout
            // height.
            val width =
                image.width?.let { DpUtil.pxFromDp(target.context, it.toInt()) } ?: 0
            val height =
                image.height?.let { DpUtil.pxFromDp(target.context, it.toInt()) } ?: run { target.layoutParams.height }
            // The height is written before the load so the view is sized to match the requested
            // image.
            target.layoutParams.height = height
            ImageUtil.setImageWithFallback(
                context,
                target,
                width,
                height,
                image.remoteImage.name,
                image.remoteImage.url,
                0
            )
            // Set visible last, which restores a slot hidden by an earlier clear.
            target.visibility = VISIBLE
        }
    }
