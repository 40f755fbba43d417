/*
 * A screen part that shows attributed text in a RecyclerView row, with four margins and a heading
 * flag taken from its accessibility info. create builds a ScreenAttributedLabelViewHolder, and
 * bind passes this part to that holder through setup. Equality and hashing combine the base class
 * result with the text, the margins and the heading flag.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenAttributedLabelViewHolder

public data class AttributedLabelPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    override val accessibilityInfo: AccessibilityInfo? = null,
    public val attributedText: XMLAttributedText? = null,
    public val topMargin: Int = DEFAULT_TOP_MARGIN,
    public val bottomMargin: Int = DEFAULT_BOTTOM_MARGIN,
    public val leadingMargin: Int = DEFAULT_LEADING_MARGIN,
    public val trailingMargin: Int = DEFAULT_TRAILING_MARGIN,
) : ScreenPart() {
    @Transient
    override val viewType: Int = 24
    val isHeading: Boolean
        get () {
            // A label with no accessibility info is never treated as a heading.
            val accessibilityInfo = accessibilityInfo ?: return false
            return accessibilityInfo.header
        }

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenAttributedLabelViewHolder.create(parent = parent)

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        // Any other holder type is skipped without error, so nothing is bound to it.
        val castedViewHolder = viewHolder as? ScreenAttributedLabelViewHolder ?: return
        castedViewHolder.setup(currentPart = this)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AttributedLabelPart) return false
        // The id, bgColor and accessibilityInfo fields count here only as far as super.equals
        // compares them.
        return super.equals(other)
          && this.attributedText == other.attributedText
          && this.topMargin == other.topMargin
          && this.bottomMargin == other.bottomMargin
          && this.leadingMargin == other.leadingMargin
          && this.trailingMargin == other.trailingMargin
          && this.isHeading == other.isHeading
    }
    override fun hashCode(): Int {
        // Fields are mixed in the same order that equals compares them, multiplying by 31 at each
        // step, and a null text adds 0.
        var result = super.hashCode()
        result = 31 * result + (attributedText?.hashCode() ?: 0)
        result = 31 * result + topMargin.hashCode()
        result = 31 * result + bottomMargin.hashCode()
        result = 31 * result + leadingMargin.hashCode()
        result = 31 * result + trailingMargin.hashCode()
        result = 31 * result + isHeading.hashCode()
        return result
    }

    public companion object {
        /**
         * The constructor falls back to these values when a margin is not given.
         */
        public const val DEFAULT_TOP_MARGIN: Int = 4
        public const val DEFAULT_BOTTOM_MARGIN: Int = 4
        public const val DEFAULT_LEADING_MARGIN: Int = 16
        public const val DEFAULT_TRAILING_MARGIN: Int = 16
    }
}
