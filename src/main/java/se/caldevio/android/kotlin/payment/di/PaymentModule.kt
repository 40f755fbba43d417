/*
 * Registers the payment dependencies with Koin as singletons. The repository receives the
 * PaymentAPI, which Retrofit builds from the Retrofit instance resolved by get().
 */
package se.caldevio.android.kotlin.payment.di

import org.koin.dsl.module
import retrofit2.Retrofit
import se.caldevio.android.kotlin.payment.api.PaymentAPI
import se.caldevio.android.kotlin.payment.api.PaymentRepository
import se.caldevio.android.kotlin.payment.api.PaymentRepositoryImpl

val paymentModule = module {
    single<PaymentRepository> { PaymentRepositoryImpl(get()) }
    single<PaymentAPI> { providePaymentAPI(get()) }
}

fun providePaymentAPI(retrofit: Retrofit): PaymentAPI = retrofit.create(PaymentAPI::class.java)
