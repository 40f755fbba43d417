/*
 * Shows a GraphInfoNode as a title row followed by one row per info box, and fixes the row count
 * when the question is set.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import se.caldevio.android.kotlin.survey.question.model.graph.infotext.GraphInfoNode
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionInfoViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder

/**
 * An information page: the title row, then one info box row (view type 14) per box.
 */
class InfoQuestionFragment : QuestionFragment() {

    companion object {
        fun newInstance(): QuestionFragment = InfoQuestionFragment()
    }

    private val infoNode: GraphInfoNode?
        get() = question as? GraphInfoNode

    override fun didSetQuestion() {
        // The count is one title row plus one row per box. For example, 3 boxes give 4 rows, and a
        // node without boxes still counts 2.
        baseItemsCount = 1 + (infoNode?.boxes?.size ?: 1)
    }

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        holder.setup(infoNode?.title)
    }

    override fun bindInfo(holder: QuestionInfoViewHolder, position: Int) {
        // Row 1 shows box 0 because row 0 is the title. A position with no matching box binds
        // nothing.
        val box = infoNode?.boxes?.getOrNull(position - 1) ?: return
        holder.setup(box.title, box.text, box.type)
    }
}
