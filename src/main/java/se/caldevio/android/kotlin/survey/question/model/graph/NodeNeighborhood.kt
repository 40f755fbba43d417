/*
 * Parses a node's outgoing edges from Gson JSON into a source node name plus a list of GraphEdge.
 */
package se.caldevio.android.kotlin.survey.question.model.graph

import com.google.gson.JsonObject

class NodeNeighborhood(val from: String?, val edges: List<GraphEdge>) {
    companion object {

        /**
         * Returns null for null input, for any edge that fails to parse, or for an empty to_edges;
         * a JSON null from_node becomes a null from.
         */
        fun from(json: JsonObject?): NodeNeighborhood? {
            json ?: return null
            val from = if (!json.get("from_node").isJsonNull) json.get("from_node").asString else null

            val edges = arrayListOf<GraphEdge>()

            json.getAsJsonArray("to_edges").forEach {
                val edge = GraphEdge.from(it.asJsonObject)
                edge ?: return null

                edges.add(edge)
            }

            if (edges.size > 0) {
                return NodeNeighborhood(from, edges)
            }

            return null
        }
    }
}
