package se.caldevio.android.kotlin.survey.question.model.graph.binaryquestion

import com.github.fge.jsonschema.main.JsonSchema

import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood

/**
 * What a graph A_XOR_B node holds, shared by its template and its traversed nodes: a
 * BinaryQuestion whose id is the node name, with the property its answer goes under and the
 * schema that checks it.
 */
open class GraphBinaryQuestionModel(
    open val name: String,
    label: String,
    description: String?,
    required: Boolean,
    left: Option,
    right: Option,
    answer: Option?,
    override val property: String,
    override val validation: JsonSchema,
    open val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig
) : BinaryQuestion(name, label, description, left, right, answer, required, null), GraphQuestion
