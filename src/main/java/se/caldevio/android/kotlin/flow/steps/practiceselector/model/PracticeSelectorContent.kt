package se.caldevio.android.kotlin.flow.steps.practiceselector.model

import android.os.Parcelable
import androidx.fragment.app.Fragment
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.practiceselector.ui.PracticeSelectorFlowFragment
import se.caldevio.android.kotlin.util.string

/**
 * A practice selector step: how its practices are searched, where its map starts and loads its
 * practices from, where the chosen practice is sent, and the texts of its buttons.
 */
@Parcelize
class PracticeSelectorContent(
    val searchContent: PracticeSelectorSearchContent,
    val mapContent: PracticeSelectorMapContent,
    val practiceSelectedEndpoint: String,
    val cantFindPracticeText: String?,
    val showAsListText: String?,
    val showAsMapText: String?
) : StepContent(), Parcelable {

    override fun fragment(step: FlowStep): Fragment = PracticeSelectorFlowFragment.newInstance(step, this)

    companion object {
        /**
         * {search_content: {...}, map_content: {...}, practice_selected_endpoint,
         * cant_find_practice_text?, show_as_list_text?, show_as_map_text?}; null when the search
         * content, the map content or the endpoint is missing or unreadable.
         */
        fun from(json: JSONObject): PracticeSelectorContent? {
            return PracticeSelectorContent(
                searchContent = PracticeSelectorSearchContent.from(json.optJSONObject("search_content")) ?: return null,
                mapContent = PracticeSelectorMapContent.from(json.optJSONObject("map_content")) ?: return null,
                practiceSelectedEndpoint = json.string("practice_selected_endpoint") ?: return null,
                cantFindPracticeText = json.string("cant_find_practice_text"),
                showAsListText = json.string("show_as_list_text"),
                showAsMapText = json.string("show_as_map_text")
            )
        }
    }
}

/**
 * The search of a practice selector: `GET <resource>?search=<query>` once the query has
 * minimumCharacters; the field takes at most maximumCharacters that match regex.
 */
@Parcelize
data class PracticeSelectorSearchContent(
    val resource: String,
    val minimumCharacters: Int,
    val maximumCharacters: Int,
    val regex: String,
    val placeholderText: String?,
    val emptyText: String?
) : Parcelable {

    companion object {
        /**
         * {resource, minimum_characters=3, maximum_characters=25, regex=".*", placeholder_text?,
         * empty_text?}; null without a resource.
         */
        fun from(json: JSONObject?): PracticeSelectorSearchContent? {
            json ?: return null
            return PracticeSelectorSearchContent(
                resource = json.string("resource") ?: return null,
                minimumCharacters = json.optInt("minimum_characters", 3),
                maximumCharacters = json.optInt("maximum_characters", 25),
                regex = json.string("regex") ?: ".*",
                placeholderText = json.string("placeholder_text"),
                emptyText = json.string("empty_text")
            )
        }
    }
}

/**
 * The map of a practice selector: it opens on initialCoordinates, spanning initialCoordinateDelta
 * degrees each way, and then loads its practices from `GET <resource>`.
 */
@Parcelize
data class PracticeSelectorMapContent(
    val resource: String,
    val initialCoordinates: PracticeSelectorCoordinates,
    val initialCoordinateDelta: Double
) : Parcelable {

    companion object {
        /**
         * {resource, initial_coordinates: {lat, lng}, initial_coordinate_delta=1.0}; null without
         * a resource or readable coordinates.
         */
        fun from(json: JSONObject?): PracticeSelectorMapContent? {
            json ?: return null
            return PracticeSelectorMapContent(
                resource = json.string("resource") ?: return null,
                initialCoordinates = PracticeSelectorCoordinates.from(json.optJSONObject("initial_coordinates")) ?: return null,
                initialCoordinateDelta = json.optDouble("initial_coordinate_delta", 1.0)
            )
        }
    }
}

/**
 * A point on the map, in degrees.
 */
@Parcelize
data class PracticeSelectorCoordinates(val lat: Double, val lng: Double) : Parcelable {

    companion object {
        /**
         * {lat, lng}; null when either is missing or not a number.
         */
        fun from(json: JSONObject?): PracticeSelectorCoordinates? {
            val lat = json?.optDouble("lat") ?: return null
            val lng = json.optDouble("lng")
            if (lat.isNaN() || lng.isNaN()) return null
            return PracticeSelectorCoordinates(lat, lng)
        }
    }
}
