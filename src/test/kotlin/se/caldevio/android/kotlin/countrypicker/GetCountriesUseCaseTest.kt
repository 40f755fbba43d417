/*
 * Runs GetCountriesUseCase, resolved from Koin, against a StubServer and checks the parsed
 * countries, their language options and the thread the result arrives on. setUp starts the server
 * first, because the test's Retrofit single reads its baseUrl. It then starts Koin with the
 * threading and country picker modules plus that Retrofit. tearDown stops Koin before it stops the
 * server. The test polls the main looper until the observer stores a result or five seconds pass.
 */
package se.caldevio.android.kotlin.countrypicker

import android.os.Looper
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import se.caldevio.android.kotlin.countrypicker.di.countryPickerModule
import se.caldevio.android.kotlin.countrypicker.domain.model.AppCountryList
import se.caldevio.android.kotlin.countrypicker.domain.usecase.GetCountriesUseCase
import se.caldevio.android.kotlin.domain.di.threadingModule
import se.caldevio.android.stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GetCountriesUseCaseTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own server.
     */
    private val server = StubServer()

    @Before
    fun setUp() {
        server.start()
        // The app's Retrofit (HttpModule) and Gson wait on AppConfigManager and the screen models; this one,
        // snake_case like the app's, points at the stand-in server.
        val snakeCase = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        val retrofit = module {
            single {
                // Retrofit's builder rejects a base URL that does not end in "/", so one is
                // appended to the server's URL.
                Retrofit.Builder().baseUrl(server.baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create(snakeCase)).build()
            }
        }
        startKoin { modules(threadingModule, countryPickerModule, retrofit) }
    }

    @After
    fun tearDown() {
        // A global Koin left running would make the next test's startKoin fail.
        stopKoin()
        server.stop()
    }

    @Test
    fun theCountriesAndTheirLanguagesComeFromTheServerOnTheMainThread() {
        var result: AppCountryList? = null
        var thread: Thread? = null
        get<GetCountriesUseCase>(GetCountriesUseCase::class.java).execute(object : DisposableSingleObserver<AppCountryList>() {
            override fun onSuccess(t: AppCountryList) {
                result = t
                thread = Thread.currentThread()
            }

            // An error fails the test instead of leaving result null until the deadline.
            override fun onError(e: Throwable) = throw AssertionError(e)
        }, Unit)

        val deadline = System.currentTimeMillis() + 5000
        // Under Robolectric, work posted to the main looper runs only when the looper is idled.
        // Each pass idles it and then sleeps 10 ms, for at most 5000 ms.
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // If the deadline passed with no result, the !! throws here and fails the test.
        val countries = result!!.appCountries
        assertEquals(listOf("SE", "FR", "GB"), countries.map { it.code })
        assertEquals(listOf("sv", "en"), countries.first().languageOptions.map { it.code })
        assertEquals("Svenska", countries.first().languageOptions.first().name)
        // Comparing the callback's thread with the main looper's thread shows that the result was
        // delivered on the main thread.
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}
