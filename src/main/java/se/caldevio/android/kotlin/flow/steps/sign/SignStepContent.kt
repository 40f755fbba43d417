package se.caldevio.android.kotlin.flow.steps.sign

import androidx.fragment.app.Fragment
import org.json.JSONObject
import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.sign.ui.SignStepFlowFragment
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.util.string

/**
 * A signing step: the screen shown while the user signs, and the endpoint that starts the signing.
 */
class SignStepContent(private val screen: String?, val endpoint: String) : StepContent() {

    override fun fragment(step: FlowStep): Fragment = SignStepFlowFragment.newInstance(step)

    /**
     * A new Screen on each call (the fragment sets it up on every resume); null without one.
     */
    fun create(): Screen? = screen?.let { Screen.from(it) }

    companion object {
        /**
         * {endpoint, screen?}; null without an endpoint.
         */
        fun from(json: JSONObject): SignStepContent? {
            return SignStepContent(json.optJSONObject("screen")?.toString(), json.string("endpoint") ?: return null)
        }
    }
}
