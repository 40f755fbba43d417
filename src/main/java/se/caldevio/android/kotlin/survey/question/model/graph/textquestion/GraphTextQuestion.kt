/*
 * Represents a free-text question as a node visited during graph traversal. Answers are read
 * through the model's `value` and written to the superclass `answer`. `done` checks the text
 * against a JSON schema by wrapping it as an object with an "answer" key. `asGraphAnswer` and
 * `asClientConditionAnswer` export the answer, keyed by name and by property respectively.
 * `viewed` and `to` record this visit's view times and the nodes reached from it.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.textquestion

import com.github.fge.jackson.JsonLoader
import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.Gson

import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.TextSubQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.GraphAnswer
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphQuestion

open class GraphTextQuestion(
    override val name: String,
    label: String?,
    description: String?,
    answer: String?,
    placeholder: String?,
    override val style: TextQuestion.Style,
    required: Boolean,
    property: String,
    validation: JsonSchema,
    neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean
) : GraphTextQuestionModel(
    name,
    label,
    description,
    answer,
    placeholder,
    style,
    required,
    property,
    validation,
    neighborhood,
    bottomButtonConfig
),
    TextSubQuestion, TraversableGraphQuestion {
    /**
     * The getter reads `value` while the setter writes the superclass `answer`, so what reads back
     * depends on how `GraphTextQuestionModel` links the two.
     */
    override var answer: String?
        get() = value
        set(answer) { super.answer = answer }

    /**
     * Property "city" with answer "Lund" gives {"city": ["Lund"]}. A null answer gives null rather
     * than an empty map.
     */
    override fun asClientConditionAnswer(): HashMap<String, List<String>>? {
        return answer?.let { hashMapOf(property to listOf(it)) }
    }

    /**
     * With no answer, the node counts as done only when it is not required. Otherwise "abc" is
     * checked as {"answer":"abc"}, so the schema must describe that object shape.
     */
    override fun done(): Boolean {
        val answerStr = answer ?: return !required

        return validation.validInstance(
            JsonLoader.fromString(Gson().toJson(mapOf("answer" to answerStr)))
        )
    }

    /**
     * Both the text and `answeredAt` must be set. A typed answer without a recorded time exports
     * nothing.
     */
    override fun asGraphAnswer(): GraphAnswer? {
        val answer = answer ?: return null
        val answeredAt = answeredAt ?: return null
        return GraphAnswer(name, answeredAt, answer)
    }

    override val removeOnBack: Boolean
        get() = true

    /**
     * Sub-questions use view type 13 and top-level questions use 12, so each renders with its own
     * layout.
     */
    override val viewType: Int
        get() = if (isSubQuestion) 13 else 12

    override val clearing: Boolean
        get() = true

    /**
     * This calls `GraphTextQuestionModel`'s `beforeProceed` by name, which fixes the
     * implementation used among the supertypes.
     */
    override fun beforeProceed() {
        super<GraphTextQuestionModel>.beforeProceed()
    }

    /**
     * The view history starts with the time passed to the constructor, so it is never empty after
     * creation.
     */
    override var viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override var to: MutableList<TraversableGraphNode> = mutableListOf()
}
