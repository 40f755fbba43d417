package se.caldevio.android.kotlin.bottomnavigation

import android.view.Menu
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import se.caldevio.android.kotlin.launch.model.AuthorizedContent

/**
 * Builds the bottom navigation from the tabs: one menu item per tab, its id the hash code of the
 * tab's id, and the tabs' badges.
 */
object BottomNavigationUtil {

    fun configureTabs(bottomNavigation: BottomNavigationView, tabs: List<AuthorizedContent.Tab>) {
        bottomNavigation.menu.clear()
        tabs.forEachIndexed { index, tab ->
            bottomNavigation.menu.add(Menu.NONE, tab.id.hashCode(), index, tab.title ?: "")
        }
    }

    fun configureBottomNavigation(bottomNavigation: BottomNavigationView) {
        bottomNavigation.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
    }

    /**
     * A number shows as the badge's number, other text as a plain badge, and null removes the
     * badge.
     */
    fun setTabBadgeText(bottomNavigation: BottomNavigationView, tabId: String, text: String?) {
        val itemId = tabId.hashCode()
        if (bottomNavigation.menu.findItem(itemId) == null) return
        if (text.isNullOrEmpty()) {
            bottomNavigation.removeBadge(itemId)
            return
        }
        val badge = bottomNavigation.getOrCreateBadge(itemId)
        val number = text.toIntOrNull()
        if (number != null) badge.number = number else badge.clearNumber()
        badge.isVisible = true
    }
}
