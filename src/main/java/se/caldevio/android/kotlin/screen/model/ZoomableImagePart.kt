/*
 * Describes one zoomable image in a screen's RecyclerView: create builds its view holder, and bind
 * hands this part's url, height, margins and full-screen flag to that holder.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenZoomableImageViewHolder

data class ZoomableImagePart (
        override val id: String = "",
        override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
        val url: String? = null,
        val height: Int = DEFAULT_HEIGHT,
        val leadingMargin: Int = DEFAULT_LEADING_MARGIN,
        val trailingMargin: Int = DEFAULT_TRAILING_MARGIN,
        val fullScreen: Boolean = DEFAULT_FULLSCREEN
): ScreenPart() {
    /**
     * Marked JVM-transient, so Gson's default rules skip it when reading or writing; the view type
     * stays fixed at 94 for this part and never comes from input.
     */
    @Transient
    override val viewType: Int = 94

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenZoomableImageViewHolder.create(parent)
    }

    /**
     * A holder of any other type is ignored without error, because the safe cast yields null and
     * setup is not called.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenZoomableImageViewHolder)?.setup(this)
    }

    /**
     * These supply the constructor defaults when a field is not given.
     */
    companion object {
        const val DEFAULT_HEIGHT = 100
        const val DEFAULT_LEADING_MARGIN = 0
        const val DEFAULT_TRAILING_MARGIN = 0
        const val DEFAULT_FULLSCREEN = false
    }
}
