package se.caldevio.android.kotlin.screen.model.card

import se.caldevio.android.kotlin.screen.model.ActionData

/**
 * Shows or hides items of a card on the current screen, by their ids.
 */
data class ModifyCard(
    val cardId: String = "",
    val hiddenItemIds: List<String> = emptyList(),
    val visibleItemIds: List<String> = emptyList()
) : ActionData()
