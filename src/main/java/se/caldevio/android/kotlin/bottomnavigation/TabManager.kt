package se.caldevio.android.kotlin.bottomnavigation

import android.app.Activity
import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.dialog.DialogHelper
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.launch.model.AuthorizedContent

/**
 * The tabs of the main screen, in order, each with its fragment and (for flex tabs) the flex
 * context its calls carry. A tab's menu item id is the hash code of its id.
 */
object TabManager {

    /**
     * Taps in a row on the same tab that open the server switch dialog (for testing).
     */
    const val TAPS_FOR_SERVER_SWITCH = 10

    private class Entry(var tab: AuthorizedContent.Tab, val fragment: Fragment, val flexContext: FlexContext)

    private val entries = mutableListOf<Entry>()
    private var lastTappedTabId: String? = null
    private var tapCount = 0

    fun clear() {
        entries.clear()
        lastTappedTabId = null
        tapCount = 0
    }

    fun getTabs(): List<AuthorizedContent.Tab> = entries.map { it.tab }

    /**
     * A bundled tab whose name the app doesn't know is left out.
     */
    fun addBundledTab(tab: AuthorizedContent.Tab) {
        val name = (tab.content as? AuthorizedContent.TabContent.Bundled)?.name ?: return
        val fragment = BundledTab.getFragmentForTab(name) ?: return
        entries.add(Entry(tab, fragment, FlexContext(FlexMemory())))
    }

    fun addFlexTab(tab: AuthorizedContent.Tab, fragment: Fragment) {
        entries.add(Entry(tab, fragment, FlexContext(FlexMemory())))
    }

    /**
     * The tab whose menu item id is [itemId].
     */
    fun getTabFromId(itemId: Int): AuthorizedContent.Tab? = entries.firstOrNull { it.tab.id.hashCode() == itemId }?.tab

    fun getTabFromId(tabId: String): AuthorizedContent.Tab? = entries.firstOrNull { it.tab.id == tabId }?.tab

    fun getFragmentFromTab(tab: AuthorizedContent.Tab): Fragment? = entries.firstOrNull { it.tab.id == tab.id }?.fragment

    fun getFlexContextForTab(tabId: String): FlexContext? = entries.firstOrNull { it.tab.id == tabId }?.flexContext

    /**
     * Counts taps in a row on [tab]; the [TAPS_FOR_SERVER_SWITCH]th opens the server switch dialog.
     */
    fun updateTapCounter(tab: AuthorizedContent.Tab, activity: Activity) {
        tapCount = if (tab.id == lastTappedTabId) tapCount + 1 else 1
        lastTappedTabId = tab.id
        if (tapCount >= TAPS_FOR_SERVER_SWITCH) {
            tapCount = 0
            DialogHelper().showChangeServerDialog(activity)
        }
    }

    /**
     * Replaces the badge text of the tab [tabId], keeping its on-viewed call.
     */
    fun updateTabBadgeInfo(tabId: String, textInfo: AuthorizedContent.TabBadge.TextInfo?) {
        val entry = entries.firstOrNull { it.tab.id == tabId } ?: return
        val badge = entry.tab.badge?.copy(textInfo = textInfo) ?: AuthorizedContent.TabBadge(textInfo, null)
        entry.tab = entry.tab.copy(badge = badge)
    }
}
