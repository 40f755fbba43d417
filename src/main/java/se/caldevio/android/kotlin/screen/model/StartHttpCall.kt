package se.caldevio.android.kotlin.screen.model

import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall

/**
 * Marker subclass of [FlexHttpCall] with no behaviour of its own.
 */
class StartHttpCall(
  url: String = "",
  method: BaseHttpCall.Method = BaseHttpCall.Method.GET,
  body: Any? = null,
  retryable: Boolean = false
) : FlexHttpCall(url, method, body, retryable)
