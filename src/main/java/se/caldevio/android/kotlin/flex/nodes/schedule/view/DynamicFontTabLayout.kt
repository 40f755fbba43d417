/*
 * Keeps each tab's typeface in step with its selection. The listener reapplies the font on every
 * select, unselect and reselect, and addTab applies it as each tab is added. applyFont sets the
 * face on every TextView child of the tab's view.
 */
package se.caldevio.android.kotlin.flex.nodes.schedule.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import se.caldevio.android.kotlin.dynamicbranding.AppFont

/**
 * Tabs written in the app's branded font: the selected tab in its bold face, the others in its
 * regular one.
 */
class DynamicFontTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayout(context, attrs) {

    private val appFont by lazy { AppFont(context) }

    init {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) = applyFont(tab)

            override fun onTabUnselected(tab: Tab) = applyFont(tab)

            override fun onTabReselected(tab: Tab) = applyFont(tab)
        })
    }

    /**
     * Covers tabs that no selection event reaches, such as tabs added unselected.
     */
    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        applyFont(tab)
    }

    private fun applyFont(tab: Tab) {
        val tabView: ViewGroup = tab.view
        val typeface = if (tab.isSelected) appFont.bold else appFont.regular
        for (index in 0 until tabView.childCount) {
            (tabView.getChildAt(index) as? TextView)?.typeface = typeface
        }
    }
}
