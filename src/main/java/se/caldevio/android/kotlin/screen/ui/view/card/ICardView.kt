package se.caldevio.android.kotlin.screen.ui.view.card

import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.card.Item
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent

/**
 * What the card presenter draws on: a card's background and items. Each add returns the index
 * of the added view; position -1 appends.
 */
interface ICardView {
    fun clearViews()

    fun setBackground(color: Int?)

    fun setCardBackground(color: Int, cornerRadius: Int)

    fun setMargins(margins: Margins)

    fun addFiveColumnView(
        item: Item.FiveColumn,
        position: Int,
        actionListener: ScreenActionViewHolder.Listener?,
        inputListener: ScreenInputEvent.Listener?,
        shouldAnimate: Boolean
    ): Int

    fun addLine(item: Item.Line, position: Int, shouldAnimate: Boolean): Int

    fun addSpace(item: Item.Space, position: Int, shouldAnimate: Boolean): Int

    fun addMap(
        item: Item.Map,
        position: Int,
        shouldAnimate: Boolean,
        actionListener: ScreenActionViewHolder.Listener?
    ): Int

    /**
     * Fades in the view at index after delay (ms).
     */
    fun animateItemAtIndex(index: Int, delay: Int)

    /**
     * Starts the queued item animations, the card's own after initialDelay (ms).
     */
    fun runAnimations(initialDelay: Int)
}
