/*
 * Builds a question graph from a JSON form description and walks it one question at a time,
 * choosing each outgoing edge by testing its condition against the answers given so far. The
 * companion parser turns "structure" into neighbourhoods keyed by source node, turns "nodes" into
 * templates, and picks the root from the PRE_ROOT neighbourhood. On first visit a node is made
 * from its template, given its parent, and added to the parent's "to" list; getTraversedPath later
 * follows the "from" links back up to collect answers. traversedNodes is the back stack used by
 * getPreviousQuestion, while nodeHistory logs every visit, sub-questions and revisits included.
 * Action nodes fire an HTTP request, and the walk carries straight on past them.
 */
package se.caldevio.android.kotlin.survey.question.model.graph

import com.github.fge.jackson.JsonLoader
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Type
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.Method
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.survey.GrapSurveyMapper
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.SubQuestion
import se.caldevio.android.kotlin.survey.question.model.SymptomForm
import se.caldevio.android.kotlin.survey.question.model.graph.actionnode.ActionNode
import se.caldevio.android.kotlin.survey.question.model.graph.gotonode.GoToNode
import se.caldevio.android.kotlin.util.obj
import se.caldevio.android.kotlin.util.string

class GraphSurvey(
    val formName: String,
    private val templates: List<NodeTemplate>,
    private val root: NodeTemplate,
    private val expectedNumberOfQuestions: Int?,
    val metaData: JsonObject?
) : SymptomForm {

    /**
     * Back stack of visited nodes; sub-questions and GoTo nodes are never pushed, so going back
     * skips them.
     */
    private val traversedNodes = mutableListOf<TraversableGraphNode>()
    /**
     * Log of every saved node plus every revisit made by going back; the last entry is the one
     * that answers are written into.
     */
    val nodeHistory = mutableListOf<NodeHistoryItem>()

    companion object {
        // Map key for the neighbourhood whose "from" is null, whose first edge names the root
        // question.
        const val PRE_ROOT = "PRE_ROOT"

        fun from(jsonObject: JSONObject): GraphSurvey? {
            // A parse failure falls back to an empty object, so the missing "form_name" then makes
            // the whole call return null.
            val jsonObj = try {
                JsonParser().parse(jsonObject.toString()).asJsonObject
            } catch (e: Exception) {
                RemoteLog.e("JSON", "Could not parse JSONObject $e")
                JsonObject()
            }

            val formName = jsonObj.string("form_name") ?: return null

            val neighborhoods = getGraphStructure(jsonObj.getAsJsonArray("structure"))
                ?: return null

            val nodeTemplates = createNodeMakers(jsonObj.getAsJsonArray("nodes"), neighborhoods)
                ?: return null

            val root = getRootNode(nodeTemplates, neighborhoods) ?: return null
            // Optional; when absent, expectedNoOfQuestions estimates the count from the templates.
            val expectedNoOfQuestions = jsonObj["expected_no_of_questions"]?.asInt
            val metaData = jsonObj.getAsJsonObject("meta")

            return GraphSurvey(formName, nodeTemplates, root, expectedNoOfQuestions, metaData)
        }

        private fun getGraphStructure(structureArray: JsonArray?): Map<String, NodeNeighborhood>? {
            // A missing or empty structure makes the form invalid.
            if (structureArray == null || structureArray.size() == 0) return null

            val nodeNeighborHoodMap = mutableMapOf<String, NodeNeighborhood>()

            structureArray
                .forEach {
                    // The return is non-local, so one bad entry makes the whole method return
                    // null; if two entries share a "from", the later one replaces the earlier.
                    val nodeNeighborHood = NodeNeighborhood.from(it.obj()) ?: return null
                    nodeNeighborHoodMap[nodeNeighborHood.from ?: PRE_ROOT] = nodeNeighborHood
                }

            return nodeNeighborHoodMap
        }

        private fun createNodeMakers(nodes: JsonArray?, graphStructure: Map<String, NodeNeighborhood>): List<NodeTemplate>? {
            if (nodes == null || nodes.size() == 0) return null
            val nodeTemplates = mutableListOf<NodeTemplate>()

            nodes.forEach {
                // Any node the mapper rejects makes the whole form invalid, as in
                // getGraphStructure.
                val nodeMaker = GrapSurveyMapper.nodeFromJson(it.obj(), graphStructure) ?: return null
                nodeTemplates.add(nodeMaker)
            }

            return nodeTemplates
        }

        private fun getRootNode(
            nodeTemplates: List<NodeTemplate>,
            graphStructure: Map<String, NodeNeighborhood>
        ): NodeTemplate? {
            val rootNeighborhood = graphStructure[PRE_ROOT] ?: return null
            // The first edge of the PRE_ROOT neighbourhood alone decides the root; its condition
            // is not checked here.
            val rootNextQuestionName = rootNeighborhood.edges[0].toQuestion

            return nodeTemplates.find { it.name == rootNextQuestionName }
        }
    }

    /**
     * Counts only back-stack entries, so sub-questions and GoTo nodes do not advance the index.
     */
    val currentQuestionIndex: Int
        get() = traversedNodes.size

    /**
     * Unlike the no-argument overload, this records no answer into nodeHistory, but it still
     * creates and saves the next node as a side effect.
     */
    override fun getNextQuestion(currentQuestion: Question?): Question? {
        val nextQuestion = getNextTraversableGraphNode(getCurrentTraversableNode(currentQuestion))
        return if (nextQuestion is Question) {
            return nextQuestion
        } else {
            null
        }
    }

    fun isFirstQuestion() = traversedNodes.count() == 0

    fun getNextQuestion(): Question? {
        // Before moving on, the answer of the question now on top of the stack is copied into the
        // latest history entry.
        val mostRecentNode = traversedNodes.lastOrNull()
        (mostRecentNode as? Question)
            ?.let { it as? TraversableGraphQuestion }
            ?.let { updateMostRecentHistoryItem(it) }

        // If that question carries a sub-question, traversal continues from the sub-question,
        // because its edges lead on.
        val currentTraversableNode = getCurrentTraversableNode(mostRecentNode as? Question)
        val nextTraversableNode = getNextTraversableGraphNode(currentTraversableNode)

        // A sub-question edge out of the next question puts that sub-question on its page.
        if (nextTraversableNode is Question && nextTraversableNode.subQuestions.isEmpty() && isNextSubQuestion(nextTraversableNode)) {
            (getNextTraversableGraphNode(nextTraversableNode) as? SubQuestion)?.let { nextTraversableNode.subQuestions.add(it) }
        }
        return if (nextTraversableNode is Question) {
            nextTraversableNode
        } else {
            null
        }

    }

    fun getPreviousQuestion(): Question? {
        // One node left means the first question is showing, so there is nothing to go back to and
        // the stack is left as is.
        if (traversedNodes.count() == 1) return null

        traversedNodes.removeAt(traversedNodes.count() - 1)

        traversedNodes.lastOrNull()?.let {
            // The revisited node gets a fresh view time, which getAnswers uses to find the most
            // recently viewed path.
            it.viewed.add(System.currentTimeMillis())

            val nextValidEdge = getNextValidEdge(it)

            // If the revisited question shows a sub-question, the sub-question is logged first,
            // then the question itself.
            if (nextValidEdge?.subQuestion == true) {
                val subQuestion =
                    it.to.find { node -> node.name == nextValidEdge.toQuestion }

                if (subQuestion != null) {
                    nodeHistory.add(NodeHistoryItem.from(subQuestion))
                }
            }

            nodeHistory.add(NodeHistoryItem.from(it))
        }

        val mostRecentNode = traversedNodes.lastOrNull()
        return (mostRecentNode as? Question)
    }

    private fun getNextTraversableGraphNode(currentTraversableGraphNode: TraversableGraphNode?): TraversableGraphNode? {
        val viewedAt = System.currentTimeMillis()

        // With no current node the walk starts again from the root, and that root node is saved
        // each time this branch runs.
        if (currentTraversableGraphNode == null) {
            val startNode =
                root.createTraversedNode(null, viewedAt, false)
            saveNode(startNode)
            return startNode
        } else {
            val nextTraversableNode =
                getNextTraversableNode(currentTraversableGraphNode, viewedAt)

            return when (nextTraversableNode) {
                is ActionNode -> handleActionNode(nextTraversableNode)
                is GoToNode -> null
                else -> nextTraversableNode
            }
        }
    }

    private fun getCurrentTraversableNode(currentQuestion: Question?): TraversableGraphNode? {
        val subQuestions = currentQuestion?.subQuestions ?: listOf()
        return if (subQuestions.count() > 0) {
            // single() requires exactly one sub-question; any other count throws.
            subQuestions.single() as? TraversableGraphNode
        } else {
            currentQuestion as? TraversableGraphNode
        }
    }

    private fun saveNode(node: TraversableGraphNode) {
        if (addToBackStack(node)) {
            traversedNodes.add(node)
        }

        // Every node, whether or not it goes on the back stack, is logged in nodeHistory.
        nodeHistory.add(NodeHistoryItem.from(node))
    }

    private fun addToBackStack(node: TraversableGraphNode): Boolean {
        (node as? TraversableGraphQuestion)?.let {
            if (it.isSubQuestion) return false
        }

        if (node is GoToNode) {
            return false
        }

        return true
    }

    private fun handleActionNode(actionNode: ActionNode): TraversableGraphNode? {
        when (actionNode.method) {
            Method.GET -> {
                // The response and any error are ignored through empty callbacks; PATCH and DELETE
                // send nothing.
                HTTP.get(actionNode.endpoint)
                    .request({}, {})
            }
            Method.POST -> {
                HTTP.post(actionNode.endpoint)
                    .body(actionNode.body)
                    .request({}, {})
            }
            Method.PUT -> {
                HTTP.put(actionNode.endpoint)
                    .body(actionNode.body)
                    .request({}, {})
            }
            Method.PATCH -> Unit
            Method.DELETE -> Unit
        }

        // The action node itself becomes the current node, so its own edges choose what comes
        // next.
        return getNextTraversableGraphNode(actionNode)
    }

    private fun getNextTraversableNode(
        currentNode: TraversableGraphNode,
        viewedAt: Long
    ): TraversableGraphNode? {
        val nextValidEdge = getNextValidEdge(currentNode) ?: return null
        val nextQuestionName = nextValidEdge.toQuestion
        val isSubQuestion = nextValidEdge.subQuestion

        // A child already made on an earlier visit is reused, so a revisited branch keeps its
        // earlier answers; the sub-question flag must match too, since the same name may exist
        // both as a page and as a sub-question.
        var nextTraversableNode = currentNode.to.find {
            it.name == nextQuestionName &&
            (it !is TraversableGraphQuestion || it.isSubQuestion == isSubQuestion)
        }

        if (nextTraversableNode != null) {
            nextTraversableNode.viewed.add(viewedAt)
        } else {
            nextTraversableNode = createTraversableNode(nextQuestionName, currentNode, viewedAt, isSubQuestion)
        }

        if (nextTraversableNode is TraversableGraphQuestion && nextTraversableNode.isSubQuestion) {
            // The parent's history entry is rebuilt before the sub-question's entry is appended,
            // so both end up at the tail in order.
            nodeHistory[nodeHistory.size - 1] = NodeHistoryItem.from(currentNode)
        }

        nextTraversableNode?.let { saveNode(it) }
        return nextTraversableNode
    }

    private fun createTraversableNode(nextQuestionName: String?, currentNode: TraversableGraphNode?, viewedAt: Long, isSubQuestion: Boolean): TraversableGraphNode? {
        val nodeMaker = templates.find { it.name == nextQuestionName } ?: return null
        val nextTraversedQuestion = nodeMaker.createTraversedNode(currentNode, viewedAt, isSubQuestion)
        // Linking the new node under its parent lets the lookup above find it on the next visit.
        currentNode?.to?.add(nextTraversedQuestion)
        return nextTraversedQuestion
    }

    private fun getNextValidEdge(currentNode: TraversableGraphNode?): GraphEdge? {
        // Conditions see only the answers on the path from the root to this node, not answers left
        // on branches abandoned by going back.
        val answeredQuestions = getAnsweredQuestions(currentNode)

        val neighborhood = currentNode?.neighborhood
            ?: templates.find { it.neighborhood.from == null }?.neighborhood
            ?: return null

        // Edges are tried in order and the first whose JSON Schema condition accepts the answers
        // wins, so edge order sets priority.
        return neighborhood.edges
            .find {
                val condition = it.condition
                if (condition != null) {
                    // The answers are converted from Gson to a Jackson tree because the schema
                    // validator reads Jackson nodes.
                    val jsonLoader = JsonLoader.fromString(Gson().toJson(answeredQuestions))
                    condition.validInstance(jsonLoader)
                } else {
                    true // No condition means it always is true
                }
            }
            ?: run {
                RemoteLog.e("GraphSymptomForm", "Couldn't find a valid edge for node ${currentNode?.name} in form $formName")
                return null
            }
    }

    private fun getTraversedPath(currentNode: TraversableGraphNode?): List<TraversableGraphNode> {
        var traversedNode = currentNode
        val traversed = mutableListOf<TraversableGraphNode>()

        while (traversedNode != null) {
            // Prepending keeps the result ordered from the root down to the given node.
            traversed.add(0, traversedNode)
            traversedNode = traversedNode.from ?: break
        }

        return traversed
    }

    private fun getAnsweredQuestions(currentNode: TraversableGraphNode?): MutableMap<String, MutableList<Any>> {
        return getTraversedPath(currentNode).mapNotNull {
            it as? TraversableGraphQuestion
        }.mapNotNull {
            it.asClientConditionAnswer()
        }.fold(mutableMapOf()) { map, graphAnswer ->
            graphAnswer.forEach { (k, v) ->
                map[k]?.addAll(v) ?: run { map[k] = v.toMutableList() }
            }
            map
        }
    }

    private fun updateMostRecentHistoryItem(currentQuestion: TraversableGraphQuestion) {
        nodeHistory.lastOrNull()?.let {
            val graphAnswer = currentQuestion.asGraphAnswer()
            it.answer = graphAnswer?.answer
            it.answeredAt = graphAnswer?.answeredAt
        }
    }

    fun getAnswers(): List<GraphAnswer> {
        // The path ends at the stack node with the latest view time, so answers from branches left
        // by going back are excluded.
        return getTraversedPath(traversedNodes.maxByOrNull { it.viewed.last() })
            .mapNotNull { it as? TraversableGraphQuestion }
            .mapNotNull { it.asGraphAnswer() }
    }

    override fun expectedNoOfQuestions(): Int {
        return expectedNumberOfQuestions ?: run {
            val numberOfQuestions = templates.count()
            val numberOfSubQuestions =
                templates.map { it.neighborhood.edges }
                    .map {
                        it.filter { edge -> edge.subQuestion }
                    }
                    .map { it.count() }
                    .sum()

            (numberOfQuestions - numberOfSubQuestions) / 2
        }
    }

    override fun prescriptionOnly(): Boolean {
        return false
    }

    class Deserializer : JsonDeserializer<GraphSurvey> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): GraphSurvey {
            val jsonObject = json?.asJsonObject

            // The Gson tree is turned back into a string for org.json so that the same from() path
            // is used; an invalid form throws instead of returning null.
            return GraphSurvey.from(JSONObject(jsonObject.toString()))
                ?: throw InvalidFormException
        }

    }

    fun isNextSubQuestion(currentQuestion: Question?): Boolean {
        // Evaluates the edge against the answers on this question's path; a missing edge counts as
        // "not a sub-question".
        return getNextValidEdge(currentQuestion as? TraversableGraphNode)?.subQuestion ?: false
    }
}
