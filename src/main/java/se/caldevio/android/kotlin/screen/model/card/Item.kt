/*
 * Models the items a card can hold as a sealed hierarchy, with one data class per kind: a
 * five-column row, a divider line, a blank space and a map with pins. Every kind carries an id,
 * which CardPart.visibleItems compares against the card's hidden ids to decide what is drawn.
 * gsonFactory ties each JSON type string to its class, so a new kind needs both a subclass here
 * and a registration there.
 */
package se.caldevio.android.kotlin.screen.model.card

import se.caldevio.android.kotlin.common.model.MapCircularButton
import se.caldevio.android.kotlin.common.model.MapInitialPosition
import se.caldevio.android.kotlin.common.model.MapPin
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.fivecolumn.Columns
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * One item of a card; the JSON "type" field picks the kind.
 */
sealed class Item {
    /**
     * Matched against the card's hidden item ids; each kind defaults it to the empty string, so
     * unnamed items share one id and hiding that id hides all of them.
     */
    abstract val id: String

    /**
     * A five-column row; a row without its own color takes the card's.
     */
    data class FiveColumn(
        override val id: String = "",
        var bgColor: DynamicColor? = null,
        val columns: Columns = Columns(),
        val action: Action? = null,
        val highlightColor: DynamicColor? = null,
        val margins: Margins = Margins(0, 0, 0, 0),
        val minimumHeight: Int? = null
    ) : Item()

    /**
     * A divider line.
     */
    data class Line(
        override val id: String = "",
        val color: DynamicColor? = null,
        val height: Int = 1,
        val margins: Margins = Margins(0, 0, 0, 0)
    ) : Item()

    /**
     * Empty vertical space.
     */
    data class Space(
        override val id: String = "",
        val bgColor: DynamicColor? = null,
        val height: Int = 0
    ) : Item()

    /**
     * A map with pins, like EmbeddedMapPart inside a card.
     */
    data class Map(
        override val id: String = "",
        val height: Int = 0,
        val pins: List<MapPin> = emptyList(),
        val action: Action? = null,
        val initialPosition: MapInitialPosition? = null,
        val button: MapCircularButton? = null
    ) : Item()

    companion object {
        /**
         * Builds the Gson factory that reads the type field and picks five_column, line, space or
         * map; unlike ColumnContent.gsonFactory, it passes no fallback subtype for an unknown
         * type.
         */
        fun gsonFactory(): RuntimeTypeAdapterFactory<Item> =
            RuntimeTypeAdapterFactory.of(Item::class.java, "type")
                .registerSubtype(FiveColumn::class.java, "five_column")
                .registerSubtype(Line::class.java, "line")
                .registerSubtype(Space::class.java, "space")
                .registerSubtype(Map::class.java, "map")
    }
}
