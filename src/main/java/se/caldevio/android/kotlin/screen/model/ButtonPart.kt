/*
 * Describes a configurable button row on a screen, with colors, margins, an optional icon or image
 * and an action. It creates and binds its own RecyclerView view holder, and the companion supplies
 * default values for the constructor.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenButtonViewHolder

class ButtonPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = defaultFallbackColor,
    val action: Action? = null,
    val text: String? = null,
    val textColor: DynamicColor = defaultTextColor,
    val textColorActive: DynamicColor = defaultTextColorActive,
    val buttonColor: DynamicColor = defaultButtonColor,
    val buttonColorActive: DynamicColor = defaultButtonColorActive,
    private val icon: String? = null,
    val enabled: Boolean = defaultEnabled,
    val hasArrow: Boolean = defaultHasArrow,
    val buttonHeight: Int = defaultButtonHeight,
    val leadingMargin: Int = defaultLeadingMargin,
    val trailingMargin: Int = defaultTrailingMargin,
    val innerHorizontalPadding: Int? = null,
    val image: Image? = null
) : ScreenPart() {

    @Transient
    override val viewType = 21

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenButtonViewHolder.create(parent)
    /**
     * The as? cast makes bind do nothing when the holder is of another type; otherwise the holder
     * gets this part and actionListener.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenButtonViewHolder)?.setup(this, actionListener)
    }

    /**
     * hasArrow takes precedence: when it is true, this returns "arrow-right" even if icon was set;
     * otherwise it returns the stored icon, which may be null.
     */
    fun icon() : String? = if (hasArrow) "arrow-right" else icon

    companion object {
        const val defaultButtonHeight = 50
        const val defaultEnabled = true
        const val defaultHasArrow = false
        const val defaultLeadingMargin = 20
        const val defaultTrailingMargin = 20
        val defaultTextColor = DynamicColor(ColorReference.white)
        /**
         * This is the same DynamicColor instance as defaultTextColor, so by default the text color
         * doesn't change when the button is active.
         */
        val defaultTextColorActive = defaultTextColor
        val defaultButtonColor = DynamicColor(ColorReference.primary)
        val defaultButtonColorActive = DynamicColor(ColorReference.primaryPress)
    }

    /**
     * Optional picture inside the button; leading defaults to true, and width or height stay null
     * unless given.
     */
    data class Image(
        val remoteImage: RemoteImage = RemoteImage(),
        val leading: Boolean = defaultLeading,
        val width: Int? = null,
        val height: Int? = null
    ) {
        companion object {
            const val defaultLeading = true
        }
    }
}
