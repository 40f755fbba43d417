/*
 * Builds a VerificationResponse from a JSON object, choosing which fields to fill by its state.
 * from first maps the state string to VerificationState, then demands only the fields that state
 * needs and leaves the rest null. It returns null when the state is unknown or when any required
 * value comes back null from json.string.
 */
package se.caldevio.android.kotlin.login.device

import org.json.JSONObject

import se.caldevio.android.kotlin.util.string

internal data class VerificationResponse(
    val state: VerificationState,
    val sessionId: String? = null,
    val deviceId: String? = null,
    val screenResource: String? = null,
    val ixsafenCredentials: IxsafenCredentials? = null,
) {
    enum class VerificationState {
        NEW,
        EXISTING,
        VERIFICATION_REQUIRED,
        PASSWORD_REQUIRED,
    }

    companion object {
        fun from(json: JSONObject): VerificationResponse? {
            // orEmpty turns a missing state into an empty name. valueOf throws for that, just as
            // for an unknown or differently cased name, and the catch returns null.
            val state = json.string("state").let {
                try {
                    VerificationState.valueOf(it.orEmpty())
                } catch (e: Exception) {
                    return null
                }
            }

            when (state) {
                // NEW carries only its state; any other keys in the JSON are ignored.
                VerificationState.NEW -> return VerificationResponse(state = state)
                VerificationState.EXISTING -> {
                    // EXISTING needs both session_id and device_id at the top level. The screen
                    // resource and the credentials stay null.
                    val sessionId = json.string("session_id") ?: return null
                    val deviceId = json.string("device_id") ?: return null
                    return VerificationResponse(
                        state = state,
                        sessionId = sessionId,
                        deviceId = deviceId,
                    )
                }
                VerificationState.PASSWORD_REQUIRED -> {
                    // PASSWORD_REQUIRED keeps only the screen resource and does not read
                    // device_id.
                    val screenResource = json.string("enter_password_screen_resource") ?: return null
                    return VerificationResponse(state = state, screenResource = screenResource)
                }
                VerificationState.VERIFICATION_REQUIRED -> {
                    // sdk_token and applicant_id both come from the nested ixsafen object; either
                    // one missing, or the object itself, rejects the response.
                    val sdkToken = json.optJSONObject("ixsafen")?.let {
                        it.string("sdk_token")
                    } ?: return null
                    val applicantId = json.optJSONObject("ixsafen")?.let {
                        it.string("applicant_id")
                    } ?: return null
                    // Unlike the token and the applicant id, device_id is read from the top level
                    // and not from the ixsafen object.
                    val deviceId = json.string("device_id") ?: return null
                    return VerificationResponse(
                        state = state,
                        deviceId = deviceId,
                        ixsafenCredentials = IxsafenCredentials(
                            sdkToken = sdkToken,
                            applicantId = applicantId,
                        )
                    )
                }
            }
        }
    }
}
