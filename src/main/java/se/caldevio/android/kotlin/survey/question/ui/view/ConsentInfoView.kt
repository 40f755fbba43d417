/*
 * A tappable row that shows a consent info title as a button under a branded separator line and
 * reports each tap to an optional listener, passing along the info it was set up with. The layout
 * binding is inflated as a field, then init moves its root under this view and applies branded
 * colors and the injected font. setup stores the info in the view's tag, and onClick reads it back
 * from there. A tap before setup reaches the listener with null info.
 */
package se.caldevio.android.kotlin.survey.question.ui.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.ConsentInfoViewBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentQuestionInfo

class ConsentInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(
        context,
        attrs,
        defStyleAttr
    ), View.OnClickListener, KoinComponent {

    /***********************************************************************************************
     *** OBSERVER
     **********************************************************************************************/

    interface Listener {
        fun onClick(
            sender: ConsentInfoView,
            consentInfo: ConsentQuestionInfo?
        )
    }

    /**
     * With no listener set, taps are dropped.
     */
    var listener: Listener? = null


    /***********************************************************************************************
     *** VARIABLES
     **********************************************************************************************/

    private val appFont: AppFont by inject()
    private val binding: ConsentInfoViewBinding = ConsentInfoViewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )


    /***********************************************************************************************
     *** INIT
     **********************************************************************************************/

    init {
        // addView throws for a child that already has a parent, so the root is detached first and
        // then added under this layout.
        binding.root.let {
            (it.parent as ViewGroup?)?.removeView(it)
            addView(it)
        }
        binding.separator.background = ColorDrawable(ColorReference.dividerLine)
        binding.button.setTextColor(ColorReference.primary)
        binding.button.typeface = appFont.regular
        // Only the button is wired, so taps elsewhere on the row do nothing.
        binding.button.setOnClickListener(this)
    }


    /***********************************************************************************************
     *** PUBLIC
     **********************************************************************************************/

    fun setup(consentInfo: ConsentQuestionInfo) {
        // The tag is the only place the info is kept; onClick depends on it.
        tag = consentInfo
        binding.button.text = consentInfo.title
    }


    /***********************************************************************************************
     *** ON CLICK LISTENER
     **********************************************************************************************/

    override fun onClick(v: View?) {
        // The safe cast turns a missing or foreign tag into null instead of a crash.
        listener?.onClick(this, tag as? ConsentQuestionInfo)
    }
}
