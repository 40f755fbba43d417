package se.caldevio.android.kotlin.flow.steps.sign

import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

/**
 * A started signing: the URL that opens the signing app (or page), and where its status is polled.
 */
class SignRequest(val url: String, val statusEndpoint: String) {

    companion object {
        /**
         * {url, status_endpoint}; null when either is missing.
         */
        fun from(json: JSONObject): SignRequest? {
            return SignRequest(
                url = json.string("url") ?: return null,
                statusEndpoint = json.string("status_endpoint") ?: return null
            )
        }
    }
}
