/*
 * A single indicator dot that inflates its layout into itself, shows the drawable from the
 * injected DynamicDrawable, and reflects an active flag on its ImageView.
 */
package se.caldevio.android.kotlin.launch.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable

class IndicatorCircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * Koin's inject is lazy; init reads it first, so a DynamicDrawable binding must exist when the
     * view is constructed.
     */
    private val dynamicDrawable: DynamicDrawable by inject()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.indicator_circle_view, this, true)
        view.findViewById<ImageView>(R.id.imageView)
            .setImageDrawable(dynamicDrawable.indicatorDotSelector())
    }

    var active: Boolean = false
        set(value) {
            field = value
            // The dot's look changes only if its drawable reacts to the enabled state.
            findViewById<ImageView>(R.id.imageView).isEnabled = value
        }
}
