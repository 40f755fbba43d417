package se.caldevio.android.kotlin.countrypicker.domain.usecase

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import retrofit2.HttpException
import se.caldevio.android.kotlin.countrypicker.domain.api.CountryPickerAPI
import se.caldevio.android.kotlin.countrypicker.domain.model.AppCountryList
import se.caldevio.android.kotlin.domain.executor.PostExecutionThread
import se.caldevio.android.kotlin.domain.executor.ThreadExecutor

/**
 * Fetches the countries the user can pick, in the background; the observer hears on the main
 * thread. An error answer reaches the observer as Retrofit's HttpException, with its status and
 * body.
 */
class GetCountriesUseCase(
    private val api: CountryPickerAPI,
    private val threadExecutor: ThreadExecutor,
    private val postExecutionThread: PostExecutionThread
) {
    private val disposables = CompositeDisposable()

    private fun buildSingle(): Single<AppCountryList> = Single.fromCallable {
        val response = api.getCountries().execute()
        val body = response.body()
        if (!response.isSuccessful || body == null) throw HttpException(response)
        body
    }

    fun execute(observer: DisposableSingleObserver<AppCountryList>, params: Unit) {
        disposables.add(
            buildSingle()
                .subscribeOn(threadExecutor.scheduler)
                .observeOn(postExecutionThread.scheduler)
                .subscribeWith(observer)
        )
    }

    fun dispose() {
        disposables.clear()
    }
}
