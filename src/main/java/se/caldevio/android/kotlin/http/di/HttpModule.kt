/*
 * Defines a Koin module with one Retrofit for the app's server, using the shared Gson; the server
 * URL is read from AppConfigManager when Koin first resolves it, not when the module is declared.
 */
package se.caldevio.android.kotlin.http.di

import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.config.AppConfigManager

/**
 * Retrofit for the app's server, on the app's OkHttp client and Gson.
 */
object HttpModule {
    val module = module {
        single {
            // Retrofit rejects a base URL that does not end in "/", so one is appended to the
            // configured server URL.
            Retrofit.Builder()
                .baseUrl(get<AppConfigManager>().getServerUrl() + "/")
                .client(get())
                .addConverterFactory(GsonConverterFactory.create(GsonInstance.default))
                .build()
        }
    }
}
