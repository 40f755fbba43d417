/*
 * Holds one center column, four optional side columns and gutter settings for a card, and gathers
 * the contents of whichever columns are set into a single list. Only the center is fixed at
 * construction and it defaults to a column holding Text(). The side columns and the gutters are
 * mutable.
 */
package se.caldevio.android.kotlin.screen.model.card

import se.caldevio.android.kotlin.screen.model.Gutters
import se.caldevio.android.kotlin.screen.model.fivecolumn.CenterColumn
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnContent
import se.caldevio.android.kotlin.screen.model.fivecolumn.SideColumn
import se.caldevio.android.kotlin.screen.model.fivecolumn.Text

data class Columns(
    val center: CenterColumn<out ColumnContent> = CenterColumn(
        content = Text()
    ),
    var leading: SideColumn<out ColumnContent>? = null,
    var centerLeading: SideColumn<out ColumnContent>? = null,
    var centerTrailing: SideColumn<out ColumnContent>? = null,
    var trailing: SideColumn<out ColumnContent>? = null,
    var gutters: Gutters = Gutters()
) {
    fun getColumnsContents(): List<ColumnContent> {
        // The order is center, then leading, centerLeading, centerTrailing and trailing; null
        // columns or null contents are dropped rather than kept as gaps.
        return listOfNotNull(
            center.content,
            leading?.content,
            centerLeading?.content,
            centerTrailing?.content,
            trailing?.content
        )
    }
}
