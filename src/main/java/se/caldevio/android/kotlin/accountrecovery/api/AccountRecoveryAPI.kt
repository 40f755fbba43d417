package se.caldevio.android.kotlin.accountrecovery.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.accountrecovery.model.password.SetPasswordModel
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError

class AccountRecoveryAPI {
    /**
     * Posts the identity-capture result to [endpoint], the path the server gave with the SDK token.
     * The answer's body is not read.
     */
    fun postIxsafenRecovery(
        endpoint: String,
        body: Any,
        success: () -> Unit,
        failure: (APIError) -> Unit
    ) {
        HTTP.post(endpoint).body(body).request(success, failure)
    }

    /**
     * Posts the password typed on a password screen to [endpoint], the path that screen gave.
     */
    fun postPassword(
        endpoint: String,
        body: SetPasswordModel,
        success: (JsonObject) -> Unit,
        failure: (APIError) -> Unit
    ) {
        HTTP.post(endpoint).body(body).request(JsonObject::class.java, success, failure)
    }
}
