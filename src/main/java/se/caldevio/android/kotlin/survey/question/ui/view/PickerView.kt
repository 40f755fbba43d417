/*
 * A labelled picker cell that shows a title and the current value, and reports taps on the value
 * to an optional listener together with the PickerSet it displays. The binding is inflated as a
 * field, then init moves its root under this FrameLayout, applies the branded fonts and colors,
 * and wires the click handler. setup stores the PickerSet in the view's tag and fills both texts,
 * and onClick reads the set back from the tag. A tap before setup reaches the listener with a null
 * set.
 */
package se.caldevio.android.kotlin.survey.question.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.PickerViewBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.survey.question.model.PickerSet

class PickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(
        context,
        attrs,
        defStyleAttr
    ), View.OnClickListener, KoinComponent {

    /***********************************************************************************************
     *** OBSERVER
     **********************************************************************************************/

    interface Listener {
        fun onClick(
            sender: PickerView,
            pickerSet: PickerSet?
        )
    }

    var listener: Listener? = null


    /***********************************************************************************************
     *** VARIABLES
     **********************************************************************************************/

    private val appFont: AppFont by inject()
    /**
     * Attached to this view on inflate; init still detaches the root and adds it again.
     */
    private val binding: PickerViewBinding = PickerViewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )


    /***********************************************************************************************
     *** INIT
     **********************************************************************************************/

    init {
        // Detaching first avoids the exception addView throws for a child that already has a
        // parent.
        binding.root.let {
            (it.parent as ViewGroup?)?.removeView(it)
            addView(it)
        }

        binding.titleTextView.typeface = appFont.bold
        binding.titleTextView.setTextColor(ColorReference.textSoft)
        binding.valueTextView.typeface = appFont.regular
        binding.valueTextView.setTextColor(ColorReference.textHeadline)
        binding.divider.setBackgroundColor(ColorReference.primary)
        // Only the value text is clickable, and onClick checks for it again.
        binding.valueTextView.setOnClickListener(this)
    }


    /***********************************************************************************************
     *** PUBLIC
     **********************************************************************************************/

    fun setup(pickerSet: PickerSet) {
        // The tag is the only place the set is kept; onClick reads it back.
        tag = pickerSet
        binding.titleTextView.text = pickerSet.title
        // With no default value the value text is set to null and shows nothing.
        binding.valueTextView.text = pickerSet.defaultPickerValue?.title
    }


    /***********************************************************************************************
     *** ON CLICK
     **********************************************************************************************/

    override fun onClick(v: View?) {
        // Clicks from any other view are ignored.
        if (v == binding.valueTextView) {
            listener?.onClick(this, tag as? PickerSet)
        }
    }
}
