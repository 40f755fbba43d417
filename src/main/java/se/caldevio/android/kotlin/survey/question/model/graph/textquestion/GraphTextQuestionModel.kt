package se.caldevio.android.kotlin.survey.question.model.graph.textquestion

import com.github.fge.jsonschema.main.JsonSchema

import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood

/**
 * What a graph text node holds, shared by its template and its traversed nodes: a TextQuestion
 * whose id is the node name, with the property its answer goes under and the schema that checks
 * it.
 */
open class GraphTextQuestionModel(
    open val name: String,
    label: String?,
    description: String?,
    answer: String?,
    placeholder: String?,
    style: TextQuestion.Style,
    required: Boolean,
    override val property: String,
    override val validation: JsonSchema,
    open val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig
) : TextQuestion(name, label, description, answer, placeholder, required, style), GraphQuestion {

    /**
     * The stored answer itself, so that subclasses may read their answer through value.
     */
    override val value: String?
        get() = super.answer
}
