/*
 * Shows a read-only info box in a RecyclerView: create inflates the row, the constructor applies
 * the injected fonts once, and setup fills the title, text and background on every bind.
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
import se.caldevio.android.kotlin.dynamicbranding.legacySetXMLAttributedText

class QuestionInfoViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    private val textView: TextView = itemView.findViewById(R.id.textView)
    private val boxContainer: ViewGroup = itemView.findViewById(R.id.box_container)
    private val appFont: AppFont by inject()

    init {
        titleTextView.typeface = appFont.semiBold
        textView.typeface = appFont.regular
    }

    fun setup(title: String?, text: String?, type: String?) {
        titleTextView.legacySetXMLAttributedText(title)
        // A null or empty title hides the title view entirely, so the box then shows only the body
        // text.
        titleTextView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        textView.legacySetXMLAttributedText(text)
        // Only the exact, case-sensitive type "warning" picks the warning box; null or any other
        // value falls back to the plain info box, which also resets a recycled holder.
        if ("warning" == type) {
            boxContainer.setBackgroundResource(R.drawable.info_warning_box)
        } else {
            boxContainer.setBackgroundResource(R.drawable.info_box)
        }
    }

    companion object {
        const val VIEW_TYPE = 14

        fun create(parent: ViewGroup): QuestionInfoViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_question_info, parent, false)
            return QuestionInfoViewHolder(
                view
            )
        }
    }
}
