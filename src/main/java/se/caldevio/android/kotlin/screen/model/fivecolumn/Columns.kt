package se.caldevio.android.kotlin.screen.model.fivecolumn

import se.caldevio.android.kotlin.screen.model.Gutters

/**
 * Holds all of the columns and the gutters in a five column row.
 *
 * @param center Holds the center part of the column and is mandatory.
 * @param leading Holds the left part of the column and is optional.
 * @param centerLeading Holds the left center part of the column and is optional.
 * @param centerTrailing Holds the right center part of the column and is optional.
 * @param trailing Holds the right part of the column and is optional.
 * @param gutters The spacing between the columns.
 **/
data class Columns(
    val center: CenterColumn<ColumnContent> = CenterColumn(Text()),
    var leading: SideColumn<ColumnContent>? = null,
    var centerLeading: SideColumn<ColumnContent>? = null,
    var centerTrailing: SideColumn<ColumnContent>? = null,
    var trailing: SideColumn<ColumnContent>? = null,
    var gutters: Gutters = Gutters()
) {
    /**
     * Key joins the five content classes from left to right, and an absent column prints as
     * "null". With only a Text center it reads "null_null_class …Text_null_null", so the same
     * types in different positions give different keys.
     */
    val columnTypeNames: String
        get() {
            val leadingClass: Class<out ColumnContent>? = leading?.content?.javaClass
            val centerLeadingClass: Class<out ColumnContent>? = centerLeading?.content?.javaClass
            val centerClass: Class<out ColumnContent>? = center.content.javaClass
            val centerTrailingClass: Class<out ColumnContent>? = centerTrailing?.content?.javaClass
            val trailingClass: Class<out ColumnContent>? = trailing?.content?.javaClass
            return "${leadingClass}_${centerLeadingClass}_${centerClass}_${centerTrailingClass}_${trailingClass}"
        }

    /**
     * Center comes first, then the side columns, so this is not left-to-right order. Absent
     * columns are dropped, and the list is never empty because center is always set.
     */
    val columnsContents: List<ColumnContent>
        get() = arrayOf(
            center.content,
            leading?.content,
            centerLeading?.content,
            centerTrailing?.content,
            trailing?.content,
        ).filterNotNull()
}
