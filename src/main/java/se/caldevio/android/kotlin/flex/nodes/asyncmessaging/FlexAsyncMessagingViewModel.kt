package se.caldevio.android.kotlin.flex.nodes.asyncmessaging

import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel

/**
 * The conversation screen of an async messaging node, loaded from the node's screen call.
 */
class FlexAsyncMessagingViewModel(
    val data: FlexFragmentData.AsyncMessaging,
    flexContext: FlexContext,
) : ScreenViewModel(flexContext)
