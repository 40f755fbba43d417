/*
 * Describes a screen part that shows an embedded map of a given height with pins, an optional
 * action, an initial position and a button. create builds a ScreenEmbeddedMapViewHolder, and bind
 * passes this part and actionListener to that holder's setup.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.common.model.MapCircularButton
import se.caldevio.android.kotlin.common.model.MapInitialPosition
import se.caldevio.android.kotlin.common.model.MapPin
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenEmbeddedMapViewHolder

data class EmbeddedMapPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = defaultBackgroundColor,
    val height: Int = DEFAULT_HEIGHT,
    val pins: List<MapPin> = emptyList(),
    val action: Action? = null,
    val initialPosition: MapInitialPosition? = null,
    val button: MapCircularButton? = null,
) : ScreenPart() {

    /**
     * Transient keeps this fixed view type out of Gson serialization, so it cannot be overridden
     * by parsed data.
     */
    @Transient
    override val viewType: Int = 931423

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenEmbeddedMapViewHolder.create(parent)
    }

    /**
     * The safe cast makes bind do nothing when handed a holder of another type.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenEmbeddedMapViewHolder)?.setup(this, actionListener)
    }

    companion object {
        const val DEFAULT_HEIGHT = 500

        /**
         * Used when no background color is given.
         */
        val defaultBackgroundColor = DynamicColor(ColorReference.white)
    }
}
