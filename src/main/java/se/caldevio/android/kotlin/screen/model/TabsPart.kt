package se.caldevio.android.kotlin.screen.model

import se.caldevio.android.kotlin.screen.model.fivecolumn.Badge

/**
 * Tabs shown above a screen's parts.
 */
data class TabsPart(
    val tabs: List<Tab> = emptyList()
) {
    /**
     * One tab: its title and an optional badge (e.g. a count of new items).
     */
    data class Tab(
        val title: String = "",
        val badge: Badge? = null
    )
}
