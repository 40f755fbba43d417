package se.caldevio.android.kotlin.screen.model.fivecolumn

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.input.InputColumnContent
import se.caldevio.android.kotlin.screen.model.input.InputPart
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenFiveColumnViewHolder

/**
 * A row made up of up to five columns.
 *
 * @param columns [Columns] contains the columns in the row.
 */
data class FiveColumnPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    val columns: Columns = Columns(),
    val action: Action? = null,
    val highlightColor: DynamicColor? = null,
    val margins: Margins = defaultMargins,
    val minimumHeight: Int? = null,
) : InputPart() {

    // Derived from the column content types, so rows with the same layout share a view type.
    @Transient
    override val viewType = columns.columnTypeNames.hashCode() % 10000 + 10000

    /**
     * The keys of the row's input columns (toggles, date pickers), so their values are kept and sent.
     */
    override val inputIds: List<String?>
        get() = columns.columnsContents.filterIsInstance<InputColumnContent>().map { it.key }

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenFiveColumnViewHolder.create(parent)

    /**
     * The cast holds only for holders made by create above. Any other holder throws
     * ClassCastException.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as ScreenFiveColumnViewHolder).setup(this, actionListener, inputEventListener)
    }

    /**
     * Every input content with a matching key is updated in place, not just the first. The part
     * itself is returned.
     */
    override fun update(key: String, value: Any?, isToggle: Boolean): InputPart = also {
        columns.columnsContents.map { screenPartPartContent ->
            if (screenPartPartContent is InputColumnContent && screenPartPartContent.key == key) {
                screenPartPartContent.update(value, isToggle)
            }
        }
    }

    /**
     * The first match in columnsContents order wins. A missing key and a stored null both give
     * null.
     */
    override fun value(key: String): Any? {
        columns.columnsContents.map { screenPartPartContent ->
            if (screenPartPartContent is InputColumnContent && screenPartPartContent.key == key) {
                // Because map is inline, this returns from value itself and stops the loop.
                return screenPartPartContent.value()
            }
        }
        return null
    }

    companion object {
        val defaultMargins = Margins(0, 0, 0, 0)
    }
}
