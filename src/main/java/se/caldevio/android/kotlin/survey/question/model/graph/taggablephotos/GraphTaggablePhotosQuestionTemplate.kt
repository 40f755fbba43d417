/*
 * Turns a taggable-photos question node described in JSON into a template, and turns that template
 * into a live node each time the survey graph reaches it. `from` reads the name, property, title,
 * the input object's options and validation, an optional disclaimer, button settings and subtitle.
 * It returns null as soon as a needed piece is absent, so callers must cope with a missing
 * template. `createTraversedNode` copies the template's values into a
 * `GraphTaggablePhotosQuestion` and adds the node it came from and the first-view time. The upload
 * text comes from the injected `Language`, so Koin must be able to supply one before `from` runs.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.taggablephotos

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonObject

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.QuestionTextDisclaimer
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault
import se.caldevio.android.kotlin.util.Language

class GraphTaggablePhotosQuestionTemplate constructor(
    name: String,
    description: String?,
    title: String,
    questionTextDisclaimer: QuestionTextDisclaimer?,
    required: Boolean,
    uploadText: String,
    photoSlots: MutableList<TaggablePhotoSlot>,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val property: String,
    override val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood
) : GraphTaggablePhotosQuestionModel(name, description, title, questionTextDisclaimer, required, uploadText = uploadText, photoSlots = photoSlots, bottomButtonConfig = bottomButtonConfig, neighborhood = neighborhood, property = property, validation = validation),
    NodeTemplate {
    /**
     * Each call builds a separate node. The same `photoSlots` list object is passed on rather than
     * a copied list.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphTaggablePhotosQuestion(
        name,
        title,
        description,
        required,
        questionTextDisclaimer,
        uploadText = uploadText,
        photoSlots = photoSlots,
        bottomButtonConfig = bottomButtonConfig,
        neighborhood = neighborhood,
        property = property,
        validation = validation,
        from = fromNode,
        firstViewedAt = firstViewedAt
    )

    companion object : KoinComponent {
        // `by inject()` resolves lazily, so Koin is first asked for the `Language` when `from`
        // reads it, not when the class loads.
        private val language: Language by inject()

        // Each `?: return null` stops parsing on the first absent key. For example, JSON without
        // "property" yields null even if every other field is present.
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphTaggablePhotosQuestionTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val label = jsonObject.get("title")?.asString ?: return null
            val obj = jsonObject.get("input")?.asJsonObject ?: return null
            val options = obj.get("options")?.asJsonArray ?: return null
            // Slot parsing is delegated. A null result there discards the whole question rather
            // than producing one with no slots.
            val photoSlots = TaggablePhotoSlot.from(options) ?: return null
            val validation = GraphQuestion.validationFromInputJson(obj) ?: return null
            // Gson returns null for an absent element, so a node without "disclaimer" gets a null
            // disclaimer instead of failing.
            val disclaimer = GsonInstance.default.fromJson(
                jsonObject.get("disclaimer"),
                QuestionTextDisclaimer::class.java
            )
            // The `takeIf` guard turns an explicit JSON null into a null title, because calling
            // `asString` on a JSON null would throw.
            val nextButtonTitle = jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString
            // When the key is absent the arrow is shown, because the default is true.
            val showArrow = jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            val button = Question.BottomButtonConfig(nextButtonTitle, showArrow)
            // The subtitle becomes the description only when the key exists and is not JSON null.
            // Otherwise the description is null.
            val description = if (jsonObject.get("subtitle")?.isJsonNull == false) jsonObject.get("subtitle").asString else null
            // Every question built here is marked required, and its upload text is the "add_photo"
            // string from `Language`.
            return GraphTaggablePhotosQuestionTemplate(
                name,
                description,
                label,
                disclaimer,
                true,
                language.getString("add_photo"),
                photoSlots,
                button,
                property,
                validation,
                neighborhood
            )
        }
    }
}
