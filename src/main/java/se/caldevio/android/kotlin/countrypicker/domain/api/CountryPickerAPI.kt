/*
 * Retrofit endpoint for the country list; its leading slash replaces any base URL path.
 */
package se.caldevio.android.kotlin.countrypicker.domain.api

import retrofit2.Call
import retrofit2.http.GET
import se.caldevio.android.kotlin.countrypicker.domain.model.AppCountryList

interface CountryPickerAPI {
    @GET("/api/view/countries")
    fun getCountries(): Call<AppCountryList>
}
