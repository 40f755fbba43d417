/*
 * Builds step content from JSON that pairs a Screen with two upload flags, and turns it into an
 * IxsafenFlowFragment for a FlowStep. from requires a "screen" object and reads an optional
 * "config" object. fromJson sets each flag to true when the object or its key is absent. fragment
 * converts the flags through toConfig and passes endpoints that are both null.
 */
package se.caldevio.android.kotlin.flow.steps.ixsafen

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.ixsafen.ui.IxsafenFlowFragment
import se.caldevio.android.kotlin.screen.model.Screen

class IxsafenContent(val screen: Screen, val uploadConf: IxsafenConfiguration) : StepContent() {

    override fun fragment(step: FlowStep): Fragment {
        // This older content has no endpoints, so the fragment uses its default ones.
        return IxsafenFlowFragment.newInstance(step, uploadConf.toConfig(), IxsafenStepContent.IxsafenEndpoints(null, null))
    }

    @Parcelize
    data class IxsafenConfiguration(
            val doFacialUpload: Boolean,
            val doDocumentUpload: Boolean
    ) : Parcelable {
        fun toConfig() = IxsafenStepContent.IxsafenConfig(includeDocumentUpload = doDocumentUpload, includeFacialUpload = doFacialUpload)

        companion object {
            fun fromJson(json: JSONObject?): IxsafenConfiguration {
                // For example, config {"include_facial_upload": false} gives faceUpload false and
                // docUpload true.
                val faceUpload = json?.optBoolean("include_facial_upload", true) ?: true
                val docUpload = json?.optBoolean("include_document_upload", true) ?: true
                return IxsafenConfiguration(faceUpload, docUpload)
            }
        }
    }

    companion object {
        fun from(json: JSONObject): IxsafenContent? {
            // A missing "screen" key makes get throw JSONException, while a value that is not an
            // object gives null and so no content.
            val screen = (json["screen"] as? JSONObject)?.let { Screen.from(it.toString()) }
            return if (screen != null) {
                val config = IxsafenConfiguration.fromJson(json.opt("config") as? JSONObject?)
                IxsafenContent(screen, config)
            } else {
                null
            }
        }
    }
}
