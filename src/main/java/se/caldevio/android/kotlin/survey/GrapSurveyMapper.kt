/*
 * Turns one JSON node of a survey graph into a node template. nodeFromJson reads the node's type
 * and name, resolves the type through NodeType.get and looks the name up in the structure map to
 * find its neighbourhood. It then hands both to the matching template factory through
 * nonTerminalNodeFromJson. GOTO nodes are built from the JSON alone, while every other type
 * requires a neighbourhood. Failures in the parsing step are logged to RemoteLog and turned into
 * null.
 */
package se.caldevio.android.kotlin.survey

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.actionnode.ActionNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.binaryquestion.GraphBinaryQuestionTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.GraphContextableConsentNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.contextableobject.GraphContextableObjectNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.gotonode.GoToNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.htmlnode.GraphHtmlNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.infoboxes.GraphInfoBoxesNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.infoscreenquestion.GraphMedicationSearchNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.infoscreenquestion.GraphScreenNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.infotext.GraphInfoTextNodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.optionsquestion.GraphOptionsQuestionTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.photo.GraphPhotoQuestionTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.picker.GraphPickerQuestionTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.taggablephotos.GraphTaggablePhotosQuestionTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.textquestion.GraphTextQuestionTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.textquestion.ValidatedGraphTextQuestionTemplate

class GrapSurveyMapper {

    companion object {

        /**
         * Returns null for a null object, an unknown or missing node_type, or a missing name, so
         * callers must treat null as a node that could not be built. Because the structure map is
         * keyed by node name, a node whose name has no entry can still come back only if it is a
         * GOTO node.
         */
        fun nodeFromJson(nodeJson: JsonObject?, structure: Map<String, NodeNeighborhood>): NodeTemplate? {

            if (nodeJson == null) return null

            // A missing node_type becomes an empty string, which matches no NodeType constant, so
            // the next line returns null.
            val node_type = nodeJson.get("node_type")?.asString ?: ""
            val nodeType = NodeType.get(node_type) ?: return null
            val name = nodeJson.get("name")?.asString ?: return null

            // This may be null here; it is checked only after the GOTO case, which does not use
            // it.
            val nodeNeighborhood = structure[name]

            // Exceptions thrown by the template factories inside this block are logged and become
            // null, so one malformed node does not propagate an exception.
            try {
                //parse terminal types
                if (nodeType == NodeType.GOTO)  return GoToNodeTemplate.from(nodeJson)

                //Non-terminal types
                if (nodeNeighborhood == null) {
                    // Every type other than GOTO needs its neighbourhood, so without one the node
                    // is dropped with an error log.
                    RemoteLog.e("GRAPH", "No node neighborhood found for node $name")
                    return null
                }

                // A null result means the factory rejected the JSON or the type has no branch, so
                // the whole JSON is logged.
                val result = nonTerminalNodeFromJson(nodeType, nodeJson, nodeNeighborhood)
                if (result == null) {
                    RemoteLog.e("GRAPH", "Couldn't parse node: $nodeJson")
                }

                return result

            } catch (e: Exception) {
                RemoteLog.e("GRAPH", "Couldn't parse Json for graph node", e)
                return null
            }
        }

        /**
         * GOTO is handled by nodeFromJson before this call, so here it would reach the else branch
         * and give null. The three text types and their API-validated counterparts each share one
         * factory and differ only in the TextQuestion.Style passed; for example, INT_PAD gives
         * GraphTextQuestionTemplate with Style.NUMBER.
         */
        private fun nonTerminalNodeFromJson(nodeType: NodeType, nodeJson: JsonObject, neighborhood: NodeNeighborhood): NodeTemplate? {

            return when (nodeType) {
                NodeType.TEXT -> GraphTextQuestionTemplate.from(nodeJson, neighborhood, TextQuestion.Style.TEXT)
                NodeType.TEXTAREA -> GraphTextQuestionTemplate.from(nodeJson, neighborhood, TextQuestion.Style.AREA)
                NodeType.INT_PAD -> GraphTextQuestionTemplate.from(nodeJson, neighborhood, TextQuestion.Style.NUMBER)
                NodeType.API_VALIDATED_TEXT -> ValidatedGraphTextQuestionTemplate.from(nodeJson, neighborhood, TextQuestion.Style.TEXT)
                NodeType.API_VALIDATED_TEXTAREA -> ValidatedGraphTextQuestionTemplate.from(nodeJson, neighborhood, TextQuestion.Style.AREA)
                NodeType.API_VALIDATED_INT_PAD -> ValidatedGraphTextQuestionTemplate.from(nodeJson, neighborhood, TextQuestion.Style.NUMBER)
                NodeType.ACTION -> ActionNodeTemplate.from(nodeJson, neighborhood)
                NodeType.INFOTEXT -> GraphInfoTextNodeTemplate.from(nodeJson, neighborhood)
                NodeType.INFOBOXES -> GraphInfoBoxesNodeTemplate.from(nodeJson, neighborhood)
                NodeType.HTML -> GraphHtmlNodeTemplate.from(nodeJson, neighborhood)
                NodeType.A_XOR_B -> GraphBinaryQuestionTemplate.from(nodeJson, neighborhood)
                // Both radio variants share the single-choice options template, and CHECKBOXES
                // uses the same template with allowOneOption set to false.
                NodeType.RADIO_BUTTON_LIST,
                NodeType.RADIO_BUTTON_IMAGELIST -> GraphOptionsQuestionTemplate.from(nodeJson, neighborhood, allowOneOption=true)
                NodeType.CHECKBOXES -> GraphOptionsQuestionTemplate.from(nodeJson, neighborhood, allowOneOption=false)
                NodeType.PHOTO -> GraphPhotoQuestionTemplate.from(nodeJson, neighborhood)
                NodeType.TAGGABLE_PHOTOS -> GraphTaggablePhotosQuestionTemplate.from(nodeJson, neighborhood)
                NodeType.PICKER -> GraphPickerQuestionTemplate.from(nodeJson, neighborhood)
                NodeType.INFO_SCREEN -> GraphScreenNodeTemplate.from(nodeJson, neighborhood)
                NodeType.CONTEXTABLE_OBJECT -> GraphContextableObjectNodeTemplate.from(nodeJson, neighborhood)
                NodeType.CONTEXTABLE_PRESCRIPTION_RECORDS_CONSENT -> GraphContextableConsentNodeTemplate.from(nodeJson, neighborhood)
                NodeType.MEDICATION_SEARCH -> GraphMedicationSearchNodeTemplate.from(nodeJson, neighborhood)
                else -> null
            }
        }
    }

    /**
     * Constant names are the accepted node_type values. A new constant also needs a branch in
     * nonTerminalNodeFromJson, or it yields null.
     */
    enum class NodeType {
        GOTO,
        TEXT,
        TEXTAREA,
        INT_PAD,
        API_VALIDATED_TEXT,
        API_VALIDATED_TEXTAREA,
        API_VALIDATED_INT_PAD,
        ACTION,
        INFOTEXT,
        INFOBOXES,
        HTML,
        A_XOR_B,
        RADIO_BUTTON_LIST,
        RADIO_BUTTON_IMAGELIST,
        CHECKBOXES,
        PHOTO,
        TAGGABLE_PHOTOS,
        PICKER,
        INFO_SCREEN,
        CONTEXTABLE_OBJECT,
        CONTEXTABLE_PRESCRIPTION_RECORDS_CONSENT,
        MEDICATION_SEARCH;

        companion object {
            private val stringToEnum = values().associateBy { it.name }

            /**
             * The lookup ignores case because the input is upper-cased with Kotlin's
             * locale-independent uppercase. For example, "radio_button_list" and
             * "Radio_Button_List" both give RADIO_BUTTON_LIST, and unknown strings give null.
             */
            fun get(value: String) : NodeType? {
                return stringToEnum[value.uppercase()]
            }
        }
    }
}
