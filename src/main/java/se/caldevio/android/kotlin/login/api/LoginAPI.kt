/*
 * Each call wraps one server endpoint and reports back only through its success and error
 * callbacks. Request bodies are built as Gson JsonObjects. Answers that callers read as org.json
 * are converted by writing the Gson object to text and parsing it again. The calls that open a
 * session (getKrySession and validateSMSCode) go through storeSession, so their onSuccess runs
 * only after the id is stored. The password login is two calls in order, validatePassword and then
 * validateSMSCode, both sending the same credentials.
 */
package se.caldevio.android.kotlin.login.api

import com.google.gson.JsonObject
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.login.bankid.model.ExternalLoginData
import se.caldevio.android.kotlin.login.bankid.model.LoginData

/**
 * The server's login and session calls. Every call that creates a session stores the answer's
 * `session_id` in [Session].
 */
class LoginAPI {
    companion object {

        /**
         * The Gson answer becomes a JSONObject by its text, so any JSON the server sends is handed
         * on unchanged.
         */
        fun getUserData(onSuccess: (JSONObject) -> Unit, onError: (APIError) -> Unit) {
            HTTP.get("/api/user")
                .request(JsonObject::class.java, { onSuccess(JSONObject(it.toString())) }, onError)
        }

        /**
         * Only the outcome counts here: the answer body is not read.
         */
        fun checkForActiveSession(onSuccess: () -> Unit, onError: (APIError) -> Unit) {
            HTTP.get("/api/user/session").request(onSuccess, onError)
        }

        fun logout(onSuccess: () -> Unit, onError: (APIError) -> Unit) {
            HTTP.post("/api/user/logout").request(onSuccess, onError)
        }

        /**
         * Converted the same way as getUserData.
         */
        fun getAppConfig(onSuccess: (JSONObject) -> Unit, onError: (APIError) -> Unit) {
            HTTP.get("/api/user/app_config")
                .request(JsonObject::class.java, { onSuccess(JSONObject(it.toString())) }, onError)
        }

        /**
         * Exchanges a finished GrandID (BankID) login session for a session of the app.
         */
        fun getKrySession(grandIdSession: String, onSuccess: () -> Unit, onError: (APIError) -> Unit) {
            // An answer without a usable session_id goes to onError as APIError.unknown, even
            // though the HTTP call itself succeeded.
            HTTP.post("/api/user/bankid/session")
                .body(JsonObject().apply { addProperty("grand_id_session", grandIdSession) })
                .request(JsonObject::class.java, { storeSession(it, onSuccess, onError) }, onError)
        }

        /**
         * Starts a BankID login. [owner] (a LifecycleOwner or ViewModel) cancels the call when it
         * goes away.
         */
        fun getGrandIdLoginDetails(onSuccess: (LoginData) -> Unit, onError: (APIError) -> Unit, owner: Any? = null) {
            // When execute gives back null, onError is called at once with APIError.unknown, so
            // the caller always gets one of its callbacks.
            HttpCall("/api/user/bankid/login", BaseHttpCall.Method.POST, null, false)
                .execute(owner, LoginData::class.java, onSuccess, onError)
                ?: onError(APIError.unknown)
        }

        fun getExternalGrandIdLoginStatus(bankIdSession: String, onSuccess: (ExternalLoginData) -> Unit, onError: (APIError) -> Unit) {
            // The session is sent as a query parameter; the answer is parsed straight into
            // ExternalLoginData by its class.
            HTTP.get("/api/user/bankid/status")
                .query("bank_id_session", bankIdSession)
                .request(ExternalLoginData::class.java, onSuccess, onError)
        }

        /**
         * First step of the personal number + password login; the server then sends an SMS code.
         */
        fun validatePassword(personalNumber: String, password: String, onSuccess: () -> Unit, onFailure: (APIError) -> Unit) {
            // No session is stored at this step, and the answer body is ignored.
            HTTP.post("/api/user/login/password")
                .body(credentials(personalNumber, password))
                .request(onSuccess, onFailure)
        }

        fun validateSMSCode(personalNumber: String, password: String, code: String, onSuccess: () -> Unit, onFailure: (APIError) -> Unit) {
            // The same credentials as validatePassword, plus the SMS code.
            HTTP.post("/api/user/login/sms")
                .body(credentials(personalNumber, password).apply { addProperty("code", code) })
                .request(JsonObject::class.java, { storeSession(it, onSuccess, onFailure) }, onFailure)
        }

        fun postNotificationTokenWithPublicKey(token: String, publicKey: String?, onSuccess: (JsonObject) -> Unit, onError: (APIError) -> Unit) {
            HTTP.post("/api/user/notification_token")
                .body(JsonObject().apply {
                    addProperty("token", token)
                    // Gson's addProperty stores a null publicKey as JSON null, so pub_key is
                    // always present in the body.
                    addProperty("pub_key", publicKey)
                })
                .request(JsonObject::class.java, onSuccess, onError)
        }

        fun postNotificationTokenDeviceRecovery(token: String, deviceId: String, onSuccess: () -> Unit, onError: (APIError) -> Unit) {
            // Unlike the call above, this goes to the device endpoint and keys the token by
            // device_id.
            HTTP.post("/api/device/notification_token")
                .body(JsonObject().apply {
                    addProperty("token", token)
                    addProperty("device_id", deviceId)
                })
                .request(onSuccess, onError)
        }

        /**
         * Shared by both password steps, so the two calls always send the same field names.
         */
        private fun credentials(personalNumber: String, password: String) = JsonObject().apply {
            addProperty("personal_number", personalNumber)
            addProperty("password", password)
        }

        private fun storeSession(answer: JsonObject, onSuccess: () -> Unit, onError: (APIError) -> Unit) {
            // A session_id that is a JSON object, an array or null gives null here, since asString
            // would fail on those; a number such as 123 becomes "123".
            val sessionId = answer.get("session_id")?.takeIf { it.isJsonPrimitive }?.asString
            // Both a missing session_id and an empty string count as a failure, and the session is
            // left untouched.
            if (sessionId.isNullOrEmpty()) {
                onError(APIError.unknown)
            } else {
                Session.instance.set(sessionId)
                // onSuccess runs only after Session holds the new id, so the caller can rely on it
                // at once.
                onSuccess()
            }
        }
    }
}
