/*
 * Registers the async messaging view model with Koin, built from the fragment data and flex
 * context that each fragment hands over when it asks for one.
 */
package se.caldevio.android.kotlin.flex.nodes.asyncmessaging

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexFragmentData

/**
 * Parameters must be passed as data, then context.
 */
val flexAsyncMessagingViewModelModule = module {
    viewModel { (data: FlexFragmentData.AsyncMessaging, context: FlexContext) ->
        FlexAsyncMessagingViewModel(data, context)
    }
}
