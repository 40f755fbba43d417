/*
 * Fills an ICardView from a CardPart. Both draw and animatedTransition first store the listeners
 * and apply background, card colour, corner radius and margins through updateProperties. draw then
 * clears the view and adds every visible item without animation. animatedTransition instead feeds
 * a DiffUtil result through and adds only inserted items, each animated after a staggered delay.
 * setup must run before either, since view is lateinit and both use it.
 */
package se.caldevio.android.kotlin.screen.ui.view.card

import androidx.recyclerview.widget.BatchingListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.card.CardPart
import se.caldevio.android.kotlin.screen.model.card.Item
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.mvp.BaseViewContract

class CardPresenter : BaseViewContract.Presenter<ICardView> {

    lateinit var view: ICardView
    var actionListener: ScreenActionViewHolder.Listener? = null
    var inputListener: ScreenInputEvent.Listener? = null
    var index: Int = 0

    override fun setup(v: ICardView) {
        view = v
    }

    /**
     * Drops both listeners so items drawn later get none; the view reference is kept.
     */
    fun destroy() {
        actionListener = null
        inputListener = null
    }

    fun draw(
        cardPart: CardPart,
        actionViewListener: ScreenActionViewHolder.Listener?,
        inputEvent: ScreenInputEvent.Listener?
    ) {
        actionListener = actionViewListener
        inputListener = inputEvent
        updateProperties(cardPart)
        view.clearViews()
        // Five-column items without a background take the card colour. The item itself is changed,
        // so later draws of the same item see the colour already set.
        cardPart.visibleItems.forEach {
            if(it is Item.FiveColumn&&it.bgColor==null)
                it.bgColor= cardPart.cardColor
            drawItem(it, -1, false)
        }
    }

    fun animatedTransition(
        cardPart: CardPart,
        cardDiff: DiffUtil.DiffResult,
        listener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ) {
        actionListener = listener
        inputListener = inputEventListener
        updateProperties(cardPart)
        var initialDelay = 0
        // The batching callback merges adjacent operations, so three inserts in a row arrive as
        // one onInserted call. Moves, changes and removals are ignored, so only insertions reach
        // the view.
        cardDiff.dispatchUpdatesTo(
            BatchingListUpdateCallback(
                object : ListUpdateCallback {
                    override fun onInserted(position: Int, count: Int) {
                        // The end of subList is exclusive: position 2 with count 3 takes items 2,
                        // 3 and 4 of cardPart.items.
                        val items = cardPart.items.subList(position, position + count)
                        items.forEachIndexed { index, item ->
                            drawItem(item, position + index,true).let {
                                view.animateItemAtIndex(it, initialDelay)
                            }
                            initialDelay += ANIMATION_PART_DURATION
                        }
                    }

                    override fun onMoved(fromPosition: Int, toPosition: Int) {}

                    override fun onChanged(position: Int, count: Int, payload: Any?) {}

                    override fun onRemoved(position: Int, count: Int) {}
                }
            )
        )
        // Receives the summed delay, which is 0 when nothing was inserted.
        view.runAnimations(initialDelay)
    }

    private fun updateProperties(cardPart: CardPart) {
        with(view) {
            setBackground(cardPart.bgColor?.value)
            setCardBackground(cardPart.cardColor.value, cardPart.cornerRadius)
            setMargins(cardPart.margins)
        }
    }

    /**
     * Returns whatever the view's add method returns. Only five-column and map items get the
     * action listener, and only five-column items get the input listener.
     */
    private fun drawItem(
        item: Item,
        position: Int,
        shouldAnimate: Boolean
    ): Int =
        when (item) {
            is Item.FiveColumn -> view.addFiveColumnView(
                item,
                position,
                actionListener,
                inputListener,
                shouldAnimate
            )
            is Item.Line -> view.addLine(item, position, shouldAnimate)
            is Item.Space -> view.addSpace(item, position, shouldAnimate)
            is Item.Map -> view.addMap(item, position, shouldAnimate, actionListener)
        }
}
