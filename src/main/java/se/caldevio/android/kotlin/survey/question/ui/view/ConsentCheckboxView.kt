/*
 * A checkbox for one ConsentCheckbox, styled with the app font and text colour, that tells a
 * Listener when the user toggles it. setup puts the consent in the view's tag, sets the label and
 * the checked state while the change listener is detached, and then attaches this view as the
 * listener again. onCheckedChanged reads the consent back from the tag.
 */
package se.caldevio.android.kotlin.survey.question.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.legacySetXMLAttributedText
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentCheckbox
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The box the user checks to give a consent, with the consent's label. Only the user's changes are
 * reported; setting the bound state is not.
 */
class ConsentCheckboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener, KoinComponent {

    interface Listener {
        fun onCheckedChanged(consent: ConsentCheckbox, isChecked: Boolean)
    }

    /**
     * Koin resolves AppFont lazily, on its first use in init.
     */
    private val appFont: AppFont by inject()
    private var listener: Listener? = null

    init {
        val padding = DpUtil.pxFromDp(context, 12)
        // The left gets half of the 12 dp padding on top of its existing padding, top and bottom
        // get the full 12 dp, and the right padding is kept.
        setPadding(paddingLeft + padding / 2, padding, paddingRight, padding)
        typeface = appFont.regular
        setTextColor(ColorReference.text)
    }

    fun setup(consent: ConsentCheckbox, checked: Boolean, listener: Listener) {
        // Detaching first keeps the isChecked assignment below from being reported as a user
        // change, which is why the listener is attached again only at the end.
        setOnCheckedChangeListener(null)
        tag = consent
        legacySetXMLAttributedText(consent.label)
        isChecked = checked
        this.listener = listener
        setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes are ignored while the tag holds no consent, for example before setup has run.
        val consent = tag as? ConsentCheckbox ?: return
        listener?.onCheckedChanged(consent, isChecked)
    }
}
