/*
 * Wraps two HTTP calls of an identity-check step in Observables. The first fetches the capture
 * SDK's credentials, and the second hands in a finished capture. In each call, both the success
 * and the error callback emit one outcome event and then complete the stream, so a caller reads
 * its answer from that single onNext.
 */
package se.caldevio.android.kotlin.flow.steps.ixsafen

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import se.caldevio.android.kotlin.api.HTTP

/**
 * The server side of an identity check: GET <url> gives {ixsafen: {sdk_token, applicant_id}} for
 * the capture SDK, and POST <url> {applicant_id} hands in a completed capture.
 */
class IxsafenManager {

    companion object {
        /**
         * One shared instance, reached through get(); the class keeps no state of its own.
         */
        private val instance = IxsafenManager()
        fun get() = instance
    }

    fun fetchIxsafenCredentials(url: String): Observable<IxsafenCredentialsRequestCompleted> =
        Observable.create { emitter ->
            HTTP.get(url).request(JsonObject::class.java, { json ->
                val ixsafen = json.get("ixsafen")?.takeIf { it.isJsonObject }?.asJsonObject
                // A missing ixsafen object, or either field missing or not a primitive, leaves a
                // value null and ends in the error outcome with no APIError.
                val token = ixsafen?.get("sdk_token")?.takeIf { it.isJsonPrimitive }?.asString
                val applicantId = ixsafen?.get("applicant_id")?.takeIf { it.isJsonPrimitive }?.asString
                emitter.onNext(
                    if (token != null && applicantId != null) {
                        IxsafenCredentialsRequestCompletedSuccessfully(token, applicantId)
                    } else {
                        IxsafenCredentialsRequestCompletedWithError(null)
                    }
                )
                emitter.onComplete()
            }, { error ->
                emitter.onNext(IxsafenCredentialsRequestCompletedWithError(error))
                emitter.onComplete()
            })
        }

    fun submitIxsafenResult(url: String, applicantId: String): Observable<IxsafenResultSubmissionCompleted> =
        Observable.create { emitter ->
            HTTP.post(url)
                .body(JsonObject().apply { addProperty("applicant_id", applicantId) })
                .request({
                    // Any success answer counts as handed in; the response body is not read.
                    emitter.onNext(IxsafenResultSubmissionCompletedSuccessfully())
                    emitter.onComplete()
                }, { error ->
                    emitter.onNext(IxsafenResultSubmissionCompletedWithError(error))
                    emitter.onComplete()
                })
        }
}
