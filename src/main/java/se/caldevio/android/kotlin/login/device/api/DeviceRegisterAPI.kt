package se.caldevio.android.kotlin.login.device.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError

/**
 * Registration of this device: the user details form for new users, the SMS code to the phone
 * number, and the registration itself, signed with this device's key.
 */
class DeviceRegisterAPI {
    fun getForm(onSuccess: (JsonObject) -> Unit, onError: (APIError) -> Unit) {
        HTTP.get("/api/device/register/form")
            .request(JsonObject::class.java, onSuccess, onError)
    }

    fun requestTwoFactorCode(countryCode: String, phoneNumber: String, onSuccess: () -> Unit, onError: (APIError) -> Unit) {
        HTTP.post("/api/device/register/code")
            .body(JsonObject().apply {
                addProperty("country_code", countryCode)
                addProperty("phone_number", phoneNumber)
            })
            .request(onSuccess, onError)
    }

    /**
     * The reply carries `state` and what that state needs (see VerificationResponse).
     */
    fun register(properties: JsonObject, onSuccess: (JsonObject) -> Unit, onError: (APIError) -> Unit) {
        HTTP.post("/api/device/register")
            .body(properties)
            .request(JsonObject::class.java, onSuccess, onError)
    }
}
