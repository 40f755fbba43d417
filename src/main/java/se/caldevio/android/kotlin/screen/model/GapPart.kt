/*
 * Describes a vertical gap on a screen, optionally drawn with a horizontal line of its own height,
 * color and margins. It creates and binds its RecyclerView view holder, and the companion holds
 * defaults plus a JSON factory for line-less spaces.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenGapViewHolder

data class GapPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = defaultFallbackColor,
    val height: Int = defaultHeight,
    val lineHeight: Int = defaultLineHeight,
    val lineColor: DynamicColor = defaultLineColor,
    val leadingMargin: Int = defaultLeadingMargin,
    val trailingMargin: Int = defaultTrailingMargin
) : ScreenPart() {

    /**
     * Transient, so the view type 53 is never taken from serialized data.
     */
    @Transient
    override val viewType = 53

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenGapViewHolder.create(parent)
    /**
     * Holders of any other type are ignored by the as? cast.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenGapViewHolder)?.setup(this)
    }

    companion object {
        const val defaultHeight = 10
        const val defaultLeadingMargin = 0
        const val defaultLineHeight = 1
        const val defaultTrailingMargin = 0
        /**
         * By default the line uses the text color reference, drawn 1 unit high inside a 10-unit
         * gap.
         */
        val defaultLineColor = DynamicColor(ColorReference.text)

        /**
         * A `space` part: a gap of its height, without lines.
         */
        fun space(json: JSONObject): GapPart =
            GapPart(id = json.optString("id"), height = json.optInt("height", defaultHeight), lineHeight = 0)

    }
}
