package se.caldevio.android.kotlin.screen.ui.view.card

/**
 * Time (ms) between the starts of two items added to a card one after the other.
 */
const val ANIMATION_PART_DURATION = 100
