package se.caldevio.android.kotlin.vitalsigns.api

import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.api.HTTP

class VitalSignsAPI {
    /**
     * Sends the device's vitals (`{"battery", "permissions", "network", "accessibility", "meta"}`);
     * the answer is not read, and a failure is only logged.
     */
    fun create(vitalSigns: Any) {
        HTTP.post(PATH).body(vitalSigns).request({}, { error ->
            LogHelper.e(TAG, "Could not send vital signs: ${error.message}", null)
        })
    }

    companion object {
        const val PATH = "/api/user/vitalsigns"
        private const val TAG = "VitalSignsAPI"
    }
}
