/*
 * Tab strip built on a FrameLayout that stacks a horizontal row of TabItemViews, a bottom
 * indicator bar and a 1dp divider. addTab creates one view per tab and tags it with its tab. A
 * click, real or started by select, records that tab as selected, tells the listener its index,
 * and calls update. update restyles every tab from the selected/deselected properties and moves
 * the indicator under the selected tab. The style properties are read only in update, so set them
 * before select or call update afterwards. The usual order is clear, then addTab for each tab,
 * then select.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.screen.model.TabsPart
import se.caldevio.android.kotlin.screen.ui.view.TabItemView
import se.caldevio.android.kotlin.util.DpUtil

class TabsLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    interface Listener {
        fun onTabSelected(view: View, index: Int, tab: TabsPart.Tab)
    }

    /**
     * Injected lazily, but read while the typeface defaults are initialised, so Koin must already
     * be running when the view is constructed.
     */
    private val appFont: AppFont by inject()

    private val tabsParent = LinearLayout(context)
    private val indicatorView = View(context)
    private val dividerView = View(context)

    private var selectedTab: TabsPart.Tab? = null
    /**
     * false only for the next indicator move; updateIndicator sets it back to true after placing
     * the indicator.
     */
    private var animated = true

    var selectedTextColor: Int = Color.BLACK
    var deselectedTextColor: Int = Color.BLACK
    var indicatorColor: Int = Color.BLACK
    var selectedTypeface: Typeface = appFont.semiBold
    var deselectedTypeface: Typeface = appFont.regular
    var selectedTextSize: Float = 13.0f
    var deselectedTextSize: Float = 13.0f
    var selectedBackgroundColor: Int = Color.WHITE
    var deselectedBackgroundColor: Int = Color.WHITE
    internal var listener: Listener? = null

    /**
     * Children draw in the order they are added, so the indicator draws over the tabs and the
     * divider draws over the indicator's lowest 1dp.
     */
    init {
        addView(tabsParent)
        tabsParent.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        tabsParent.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        addView(indicatorView)
        (indicatorView.layoutParams as LayoutParams).also {
            it.gravity = Gravity.BOTTOM
            it.height = DpUtil.pxFromDp(context, 2)
        }

        addView(dividerView)
        (dividerView.layoutParams as LayoutParams).also {
            it.gravity = Gravity.BOTTOM
            it.height = DpUtil.pxFromDp(context, 1)
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        dividerView.setBackgroundColor(resources.getColor(R.color.tabBorderGray, null))
    }

    /**
     * Hides the indicator by giving it zero width; its translationX and the listener are kept.
     */
    fun clear() {
        tabsParent.removeAllViews()
        selectedTab = null

        indicatorView.layoutParams.width = 0
    }

    fun addTab(tab: TabsPart.Tab) {
        val context = context
        val view = TabItemView(context).also {
            it.setup(tab)
            it.tag = tab
            // The tab is read back from the tag, and a view without a TabsPart.Tab tag ignores the
            // click; the index is the view's current position in the row.
            it.setOnClickListener { view ->
                val t = view?.tag
                (t as? TabsPart.Tab)
                    ?.let {
                        selectedTab = it
                        // The listener is called before update, so restyling happens after the
                        // callback returns.
                        listener?.onTabSelected(view, tabsParent.indexOfChild(view), it)
                        update()
                    }
            }
        }

        tabsParent.addView(view)
        view.layoutParams.also {
            (it as LinearLayout.LayoutParams).weight = 1.0f
            it.height = LinearLayout.LayoutParams.MATCH_PARENT
        }
        // Every tab has weight 1 and the sum equals the tab count, so tabs share the width
        // equally, e.g. 4 tabs each get a quarter.
        tabsParent.weightSum = tabsParent.childCount.toFloat()
    }

    /**
     * index must refer to an added tab. callOnClick runs the normal click path, so the listener is
     * notified here too, and the indicator jumps instead of animating.
     */
    fun select(index: Int) {
        animated = false
        tabsParent.getChildAt(index).callOnClick()
    }

    /**
     * Tabs are matched to selectedTab by equality. When nothing is selected, as after clear, every
     * tab gets the deselected style and the indicator is left unchanged.
     */
    fun update() {
        tabsParent.children.forEach {
            (it as? TabItemView)?.also { tabItemView ->
                if (tabItemView.tag == selectedTab) {
                    tabItemView.setTextColor(selectedTextColor)
                    tabItemView.setTextSize(selectedTextSize)
                    tabItemView.setBackgroundColor(selectedBackgroundColor)
                    tabItemView.setTypeface(selectedTypeface)
                    updateIndicator(tabItemView)
                } else {
                    tabItemView.setTextColor(deselectedTextColor)
                    tabItemView.setTextSize(deselectedTextSize)
                    tabItemView.setBackgroundColor(deselectedBackgroundColor)
                    tabItemView.setTypeface(deselectedTypeface)
                }
            }
        }
    }

    /**
     * If the tab has not been laid out yet, an update is posted to run again after layout, and
     * animated is left unchanged, so the retry places the indicator in the same mode.
     */
    private fun updateIndicator(selectedView: View) {
        // Indicator size and position depend on the tab's layout; retry once it has been laid out
        if (!ViewCompat.isLaidOut(selectedView)) {
            post {
                update()
            }
            return
        }
        // The indicator copies the tab's width, so with equal weights it always spans exactly one
        // tab.
        indicatorView.layoutParams.width = selectedView.width
        indicatorView.setBackgroundColor(indicatorColor)
        indicatorView.requestLayout()
        if (animated) {
            // Slides the indicator from where it is now to the tab's left edge over 200 ms; left
            // is measured in the row, which fills this layout, so the positions line up.
            ObjectAnimator.ofFloat(
                indicatorView,
                "translationX",
                selectedView.left.toFloat()
            ).also {
                it.interpolator = FastOutSlowInInterpolator()
                it.duration = 200
                it.start()
            }
        } else {
            indicatorView.translationX = selectedView.left.toFloat()
            indicatorView.requestLayout()
        }
        // Reset here so that later clicks animate again after a select.
        animated = true
    }
}
