/*
 * Shows one tab's title, centered, plus an optional badge, filled in by setup from a TabsPart.Tab.
 * The color, size and typeface setters change only the title text.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import se.caldevio.android.databinding.ViewTabItemBinding
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.screen.model.TabsPart

class TabItemView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Inflated against this view so the root gets ConstraintLayout params, without being attached;
     * init adds it.
     */
    private val binding: ViewTabItemBinding = ViewTabItemBinding.inflate(LayoutInflater.from(context), this@TabItemView, false)

    init {
        addView(binding.root)
    }

    fun setup(tab: TabsPart.Tab) {
        binding.tabItemText.text = tab.title
        binding.tabItemText.gravity = Gravity.CENTER
        binding.tabItemText.textAlignment = TEXT_ALIGNMENT_CENTER

        tab.badge?.let {
            binding.tabItemBadge.setup(it)
            // The badge label is folded into the title's description and the badge is hidden from
            // accessibility, so the tab and its badge are announced once, together.
            binding.tabItemText.contentDescription = "${tab.title} ${it.accessibilityLabel}"
            binding.tabItemBadge.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            binding.tabItemBadge.visible()
        }
    }

    fun setTextColor(color: Int) {
        binding.tabItemText.setTextColor(color)
    }

    fun setTextSize(size: Float) {
        binding.tabItemText.textSize = size
    }

    fun setTypeface(typeface: Typeface) {
        binding.tabItemText.typeface = typeface
    }
}
