package se.caldevio.android.kotlin.flow.steps

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import org.json.JSONObject
import se.caldevio.android.kotlin.flow.model.Message
import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.binary.BinaryContent
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchContent
import se.caldevio.android.kotlin.flow.steps.form.FormContent
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenStepContent
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorContent
import se.caldevio.android.kotlin.flow.steps.sign.SignStepContent
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.util.string

/**
 * One step of a flow, as the server sends it:
 * {id, type (binary|data_search|form|ixsafen|practice_selector|sign), content, title?, should_relaunch=false,
 * save_on_back=false, confirm_message?, dismiss_message?, show_bottom_button=false, button_title?,
 * close_button_allowed=true, back_button_allowed=true, back_allowed=false, action_style?,
 * snowplow_event?}. It travels in fragment arguments as that JSON, and is parsed again on arrival.
 */
class FlowStep private constructor(
    private val json: JSONObject,
    val id: String,
    val content: StepContent
) : Parcelable {

    val title: String? = json.string("title")
    val shouldRelaunch: Boolean = json.optBoolean("should_relaunch", false)
    val saveOnBack: Boolean = json.optBoolean("save_on_back", false)
    val confirmMessage: Message? = Message.from(json.optJSONObject("confirm_message"))
    val dismissMessage: Message? = Message.from(json.optJSONObject("dismiss_message"))
    val showBottomButton: Boolean = json.optBoolean("show_bottom_button", false)
    val buttonTitle: String? = json.string("button_title")
    val closeButtonAllowed: Boolean = json.optBoolean("close_button_allowed", true)
    val backButtonAllowed: Boolean = json.optBoolean("back_button_allowed", true)

    /**
     * Whether the step is stacked on the one before, so that back returns to it.
     */
    val isBackAllowed: Boolean = json.optBoolean("back_allowed", false)
    val actionStyle: PrimaryActionStyle? = PrimaryActionStyle.from(json.optJSONObject("action_style"))
    val snowplowEvent: CustomStructuredEvent? = CustomStructuredEvent.from(json.optJSONObject("snowplow_event"))

    fun fragment(): Fragment = checkNotNull(content.fragment(this)) { "Step $id has no fragment" }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.toString())
    }

    companion object {

        /**
         * Null when the id is missing, or the type is unknown or its content can't be read.
         */
        fun from(json: JSONObject): FlowStep? {
            val id = json.string("id") ?: return null
            val contentJson = json.optJSONObject("content") ?: return null
            val content: StepContent = when (json.string("type")) {
                "binary" -> BinaryContent.from(contentJson)
                "data_search" -> DataSearchContent.from(contentJson)
                "form" -> FormContent.from(contentJson)
                "ixsafen" -> IxsafenStepContent.from(contentJson)
                "practice_selector" -> PracticeSelectorContent.from(contentJson)
                "sign" -> SignStepContent.from(contentJson)
                else -> null
            } ?: return null
            return FlowStep(json, id, content)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<FlowStep> {
            override fun createFromParcel(source: Parcel): FlowStep =
                checkNotNull(from(JSONObject(source.readString()!!))) { "Unreadable flow step" }

            override fun newArray(size: Int): Array<FlowStep?> = arrayOfNulls(size)
        }
    }
}
