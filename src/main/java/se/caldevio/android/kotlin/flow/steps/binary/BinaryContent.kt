/*
 * Turns a JSON object into content for a two-button flow step and supplies the fragment that shows
 * it. `from` reads the fields into a BinaryContentParcel, and `fragment` passes that parcel with
 * the step to BinaryFlowFragment.newInstance.
 */
package se.caldevio.android.kotlin.flow.steps.binary

import androidx.fragment.app.Fragment
import org.json.JSONObject
import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.binary.ui.BinaryFlowFragment
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.util.string

class BinaryContent(val parcel: BinaryContentParcel): StepContent() {
    override fun fragment(step: FlowStep): Fragment? {
        return BinaryFlowFragment.newInstance(step, parcel)
    }

    companion object {
        fun from(json: JSONObject): BinaryContent? {
            // If endpoint, title, either id or either button label is absent, the whole parse
            // returns null. Subtitle and both trackers may be absent.
            val endpoint = json.string("endpoint") ?: return null
            val title = json.string("title") ?: return null
            val subtitle = json.string("subtitle")
            val leftId = json.string("left_id") ?: return null
            val leftButton = json.string("left_button") ?: return null
            val leftButtonTracker = CustomStructuredEvent.from(json.optJSONObject("left_button_tracker"))
            val rightId = json.string("right_id") ?: return null
            val rightButton = json.string("right_button") ?: return null
            val rightButtonTracker = CustomStructuredEvent.from(json.optJSONObject("right_button_tracker"))

            return BinaryContent(
                BinaryContentParcel(
                    endpoint, title, subtitle,
                    leftId, leftButton, leftButtonTracker,
                    rightId, rightButton, rightButtonTracker
                )
            )
        }
    }
}
