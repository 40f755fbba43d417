package se.caldevio.android.kotlin.flow.steps.ixsafen

import android.os.Parcelable
import androidx.fragment.app.Fragment
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.ixsafen.ui.IxsafenFlowFragment
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.util.string

/**
 * An identity-check step: the screen shown around it, what the capture includes, and where the
 * credentials come from and the result goes (IxsafenFlowFragment falls back to /api/user/ixsafen).
 */
class IxsafenStepContent(
    val screen: Screen,
    val config: IxsafenConfig,
    val endpoints: IxsafenEndpoints
) : StepContent() {

    override fun fragment(step: FlowStep): Fragment = IxsafenFlowFragment.newInstance(step, config, endpoints)

    @Parcelize
    data class IxsafenConfig(val includeDocumentUpload: Boolean, val includeFacialUpload: Boolean) : Parcelable

    @Parcelize
    data class IxsafenEndpoints(val credentialsUrl: String?, val submitUrl: String?) : Parcelable

    companion object {
        /**
         * {screen, config?: {include_document_upload=true, include_facial_upload=true},
         * endpoints?: {credentials_url?, submit_url?}}; null without a readable screen.
         */
        fun from(json: JSONObject): IxsafenStepContent? {
            val screen = json.optJSONObject("screen")?.let { Screen.from(it.toString()) } ?: return null
            val config = json.optJSONObject("config")
            val endpoints = json.optJSONObject("endpoints")
            return IxsafenStepContent(
                screen,
                IxsafenConfig(
                    config?.optBoolean("include_document_upload", true) ?: true,
                    config?.optBoolean("include_facial_upload", true) ?: true
                ),
                IxsafenEndpoints(endpoints?.string("credentials_url"), endpoints?.string("submit_url"))
            )
        }
    }
}
