package se.caldevio.android.kotlin.flow.steps.sign

import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

/**
 * The status of a signing: pending (still waiting for the user), complete, cancelled (with an
 * optional title and message to show) or failed.
 */
class SignResponse(val status: Status, val title: String?, val message: String?) {

    enum class Status { PENDING, COMPLETE, CANCELLED, FAILED }

    companion object {
        /**
         * {status: pending|complete|cancelled|failed, title?, message?}; an unknown status counts
         * as failed.
         */
        fun from(json: JSONObject): SignResponse {
            val status = when (json.string("status")) {
                "pending" -> Status.PENDING
                "complete" -> Status.COMPLETE
                "cancelled" -> Status.CANCELLED
                else -> Status.FAILED
            }
            return SignResponse(status, json.string("title"), json.string("message"))
        }
    }
}
