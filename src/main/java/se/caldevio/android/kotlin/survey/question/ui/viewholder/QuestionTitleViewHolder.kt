/*
 * The heading row of a question page. Fonts and colours are applied once at construction, and the
 * text is rebound through setup. setup sets the horizontal padding, then sets each text through
 * legacySetXMLAttributedText. A view whose string is null or empty is hidden with GONE, so it
 * takes no space.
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

/**
 * The first row of a question page: its title (attributed text) and an optional subtitle below.
 */
class QuestionTitleViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    private val subtitleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
    private val appFont: AppFont by inject()

    init {
        titleTextView.typeface = appFont.bold
        titleTextView.setTextColor(ColorReference.textHeadline)
        subtitleTextView.typeface = appFont.regular
        subtitleTextView.setTextColor(ColorReference.text)
    }

    /**
     * sidePadding (px) is the row's left and right padding; a page whose list is padded already
     * passes 0. An empty title or subtitle is hidden.
     */
    fun setup(
        title: String?,
        subtitle: String? = null,
        sidePadding: Int = itemView.resources.getDimensionPixelSize(R.dimen.standard_vl_margin)
    ) {
        // Only left and right change; top and bottom keep the layout's padding. When the argument
        // is omitted, the default is read from resources on each call.
        itemView.setPadding(sidePadding, itemView.paddingTop, sidePadding, itemView.paddingBottom)
        titleTextView.legacySetXMLAttributedText(title)
        // Visibility follows the raw string passed in, not the text the view ends up showing.
        titleTextView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        subtitleTextView.legacySetXMLAttributedText(subtitle)
        subtitleTextView.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * This row's key in the adapter; the other holders here use 12, 13 and 18.
         */
        const val VIEW_TYPE = 0

        fun create(parent: ViewGroup): QuestionTitleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_question_title, parent, false)
            return QuestionTitleViewHolder(view)
        }
    }
}
