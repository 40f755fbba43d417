package se.caldevio.android.kotlin.survey.question.model.graph.infotext

import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.ui.fragment.InfoQuestionFragment

/**
 * A traversed node that only informs: a title over one or more text boxes (view type 14). It takes
 * no answer, so it is always done and gives nothing to the edge conditions.
 */
class GraphInfoNode(
    override val name: String,
    val title: String?,
    val boxes: List<InfoBox>,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long
) : Question(), TraversableGraphNode {

    /**
     * One box: an optional title over an attributed text; type "warning" draws it as a warning.
     */
    class InfoBox(val title: String?, val text: String?, val type: String?)

    override val id: String get() = name
    override val type = "info"
    override val label: String? get() = title
    override val value: Any? get() = null
    override val trackingPath: String = name
    override val viewType: Int get() = 14
    override val clearing: Boolean get() = false
    override val removeOnBack = true

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()

    override fun newInstance(): Fragment = InfoQuestionFragment.newInstance()

    override fun done(): Boolean = true
}
