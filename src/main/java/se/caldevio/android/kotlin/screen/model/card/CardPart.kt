package se.caldevio.android.kotlin.screen.model.card

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.ui.viewholder.CardViewHolder

/**
 * A card of items (five-column rows, lines, spaces, maps) on a screen: its page background, the
 * card's own colour and corner radius, and the ids of the items hidden when it is first shown.
 * A CardViewHolder draws it through the card presenter.
 */
data class CardPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = null,
    val items: List<Item> = emptyList(),
    val margins: Margins = Margins(0, 0, 0, 0),
    val cardColor: DynamicColor = DynamicColor(0xFFFFFFFF.toInt()),
    val cornerRadius: Int = 0,
    val initialClientState: ClientState = ClientState()
) : ScreenPart() {
    @Transient
    override val viewType: Int = 931427

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = CardViewHolder.create(parent)

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? CardViewHolder)?.setup(this, actionListener)
    }

    /**
     * The items drawn: all but those whose id is hidden.
     */
    val visibleItems: List<Item>
        get() = items.filterNot { it.id in initialClientState.hiddenItemIds }

    data class ClientState(
        val hiddenItemIds: List<String> = emptyList()
    )
}
