package se.caldevio.android.kotlin.countrypicker.di

import org.koin.dsl.module
import retrofit2.Retrofit
import se.caldevio.android.kotlin.countrypicker.domain.api.CountryPickerAPI
import se.caldevio.android.kotlin.countrypicker.domain.usecase.GetCountriesUseCase

/**
 * The countries' server call and its use case; needs the app's Retrofit and the threading module.
 */
val countryPickerModule = module {
    single<CountryPickerAPI> { get<Retrofit>().create(CountryPickerAPI::class.java) }
    factory { GetCountriesUseCase(get(), get(), get()) }
}
