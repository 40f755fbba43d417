package se.caldevio.android.kotlin.screen.model.card

import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins

/**
 * A card of items (five-column rows, lines, spaces, maps) on a screen: its page background, the
 * card's own colour and corner radius, and the ids of the items hidden when it is first shown.
 */
data class CardPart(
    val id: String = "",
    val bgColor: DynamicColor? = null,
    val items: List<Item> = emptyList(),
    val margins: Margins = Margins(0, 0, 0, 0),
    val cardColor: DynamicColor = DynamicColor(0xFFFFFFFF.toInt()),
    val cornerRadius: Int = 0,
    val initialClientState: ClientState = ClientState()
) {
    /**
     * The items drawn: all but those whose id is hidden.
     */
    val visibleItems: List<Item>
        get() = items.filterNot { it.id in initialClientState.hiddenItemIds }

    data class ClientState(
        val hiddenItemIds: List<String> = emptyList()
    )
}
