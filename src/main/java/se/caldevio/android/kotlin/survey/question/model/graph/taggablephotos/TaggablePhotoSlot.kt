package se.caldevio.android.kotlin.survey.question.model.graph.taggablephotos

import com.google.gson.JsonArray
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo

/**
 * One named place for a photo in a taggable-photos question (one input option), with the photo
 * put there, if any.
 */
class TaggablePhotoSlot(
    val id: String,
    val title: String,
    val samplePointName: String?,
    var photo: Photo? = null
) {
    companion object {

        /**
         * One slot per option {answer_id, value, sample_point_name?}. Null when an option lacks its
         * id or value, or when there are no options.
         */
        fun from(options: JsonArray): MutableList<TaggablePhotoSlot>? {
            val slots = mutableListOf<TaggablePhotoSlot>()
            options.forEach {
                val option = it.takeIf { it.isJsonObject }?.asJsonObject ?: return null
                val id = option.get("answer_id")?.asString ?: return null
                val title = option.get("value")?.asString ?: return null
                val samplePointName = option.get("sample_point_name")?.takeIf { !it.isJsonNull }?.asString
                slots.add(TaggablePhotoSlot(id, title, samplePointName))
            }
            return slots.takeIf { it.isNotEmpty() }
        }
    }
}
