/*
 * Turns a step's JSON into a DataSearchContentParcel and wraps it as StepContent. When asked for a
 * fragment, it builds a DataSearchFlowFragment from the step and that same parcel.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch

import androidx.fragment.app.Fragment

import org.json.JSONObject

import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.datasearch.ui.DataSearchFlowFragment
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.util.string

class DataSearchContent(val parcel: DataSearchContentParcel) : StepContent() {

    override fun fragment(step: FlowStep): Fragment = DataSearchFlowFragment.newInstance(step, parcel)

    companion object {
        // Returns null as soon as resource, search_placeholder_text, empty_search_text or
        // skip_button_text is missing, because each `?: return null` leaves the function before
        // any object is built. Missing optional keys get defaults: the skip button is hidden, the
        // search box is shown, and searches allow 3 to 25 characters. The regex, the initial
        // result and both trackers stay nullable, so for example a JSON object with only the four
        // texts yields a usable parcel.
        fun from(json: JSONObject): DataSearchContent? {
            return DataSearchContent(
                DataSearchContentParcel(
                    resource = json.string("resource") ?: return null,
                    searchPlaceholderText = json.string("search_placeholder_text") ?: return null,
                    emptySearchText = json.string("empty_search_text") ?: return null,
                    skipButtonText = json.string("skip_button_text") ?: return null,
                    skipButtonVisible = json.optBoolean("skip_button_visible", false),
                    searchBoxVisible = json.optBoolean("search_box_visible", true),
                    minimumSearchCharacters = json.optInt("minimum_search_characters", 3),
                    maximumSearchCharacters = json.optInt("maximum_search_characters", 25),
                    regex = json.string("regex"),
                    initialResult = DataSearchItem.fromResult(json.optJSONObject("initial_result")),
                    skipButtonTracker = CustomStructuredEvent.from(json.optJSONObject("skip_button_tracker")),
                    itemsTracker = CustomStructuredEvent.from(json.optJSONObject("items_tracker"))
                )
            )
        }
    }

}
