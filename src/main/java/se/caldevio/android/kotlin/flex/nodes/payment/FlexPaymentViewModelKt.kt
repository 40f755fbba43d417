/*
 * Registers FlexPaymentViewModel with Koin as a factory, so each request builds a new instance
 * from caller-supplied parameters.
 */
@file:JvmName("FlexPaymentViewModelKt")

package se.caldevio.android.kotlin.flex.nodes.payment

import org.koin.dsl.module
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexFragmentData

val flexPaymentViewModelModule = module {
    // Parameters are positional: the caller must pass the payment data first and the FlexContext
    // second.
    factory { (data: FlexFragmentData.Payment, context: FlexContext) ->
        FlexPaymentViewModel(
            data = data,
            paymentRepository = get(),
            flexContext = context,
        )
    }
}
