package se.caldevio.android.kotlin.flex.nodes.bankidsigning

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.FlexContext

/**
 * The signing's view model, from the overlay's start call and the flex context (in that order).
 */
object BankIdSigningModule {
    fun get(): Module = module {
        viewModel { (startCall: FlexHttpCall, flexContext: FlexContext) ->
            BankIdSigningViewModel(startCall, flexContext)
        }
    }
}
