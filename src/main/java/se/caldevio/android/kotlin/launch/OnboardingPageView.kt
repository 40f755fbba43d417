/*
 * Inflates the onboarding page layout into this view and fills its title and body, using the app's
 * bold and regular fonts from Koin. setup can be called again to replace the texts.
 */
package se.caldevio.android.kotlin.launch

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont

/**
 * One onboarding page: an image above a title and a body text (R.layout.view_onboarding_page).
 */
class OnboardingPageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * The font is injected lazily, so Koin is first asked for it when setup runs.
     */
    private val appFont: AppFont by inject()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_onboarding_page, this, true)
    }

    /**
     * Shows the texts; a missing one hides its view.
     */
    fun setup(title: String?, description: String?) {
        findViewById<TextView>(R.id.textViewTitle).show(title, appFont.bold)
        findViewById<TextView>(R.id.textViewBread).show(description, appFont.regular)
    }

    private fun TextView.show(text: String?, font: android.graphics.Typeface?) {
        this.text = text
        typeface = font
        // Text and font are set even on a hidden view, and only null hides it, so an empty string
        // still leaves the view visible.
        visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
