/*
 * A list row that shows a question's disclaimer text in the app's regular font and soft text
 * colour. create inflates its layout. One bind overload takes the side padding from a standard
 * dimension, the other takes it from the caller, and both set the text and the tap handling.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.legacySetXMLAttributedText
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.survey.question.model.QuestionTextDisclaimer

/**
 * The last row of a photo page: the question's disclaimer text. A disclaimer with a navigation is
 * tappable and hands it to onNavigation.
 */
class QuestionDisclaimerViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    /**
     * The view is looked up once per holder, and each bind reuses it.
     */
    private val textView: TextView = itemView.findViewById(R.id.textView)
    private val appFont: AppFont by inject()

    init {
        textView.typeface = appFont.regular
        textView.setTextColor(ColorReference.textSoft)
    }

    /**
     * Uses standard_vl_margin, read in pixels, as the side padding.
     */
    fun bind(disclaimer: QuestionTextDisclaimer?, onNavigation: (FlexNavigation?) -> Unit) =
        bind(disclaimer, onNavigation, itemView.resources.getDimensionPixelSize(R.dimen.standard_vl_margin))

    /**
     * sidePadding (px) is the row's left and right padding; a page whose list is padded already
     * passes 0.
     */
    fun bind(disclaimer: QuestionTextDisclaimer?, onNavigation: (FlexNavigation?) -> Unit, sidePadding: Int) {
        // Only the sides change, and the top and bottom padding from the layout are kept.
        itemView.setPadding(sidePadding, itemView.paddingTop, sidePadding, itemView.paddingBottom)
        textView.legacySetXMLAttributedText(disclaimer?.text)
        val navigation = disclaimer?.navigation
        // Holders are recycled, so both branches must set the click state, or a row rebound
        // without navigation would keep an earlier row's handler.
        if (navigation != null) {
            textView.setOnClickListener { onNavigation(navigation) }
        } else {
            textView.setOnClickListener(null)
            // Setting a listener marks the view clickable, and clearing it with null does not undo
            // that, so clickable is reset here by hand.
            textView.isClickable = false
        }
    }

    companion object {
        const val VIEW_TYPE = 30

        fun create(parent: ViewGroup): QuestionDisclaimerViewHolder {
            // attachToRoot is false because RecyclerView adds the view itself, and the parent only
            // supplies the layout params.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_question_disclaimer, parent, false)
            return QuestionDisclaimerViewHolder(view)
        }
    }
}
