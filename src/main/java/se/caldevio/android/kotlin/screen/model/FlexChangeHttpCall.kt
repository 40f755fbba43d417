/*
 * A FlexHttpCall subtype that adds nothing of its own; by default it sends a GET with no body and
 * no retry.
 */
package se.caldevio.android.kotlin.screen.model

import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall

class FlexChangeHttpCall(url: String,
                         method: BaseHttpCall.Method = BaseHttpCall.Method.GET,
                         body: Any? = null,
                         retryable: Boolean = false): FlexHttpCall(url, method, body, retryable)
