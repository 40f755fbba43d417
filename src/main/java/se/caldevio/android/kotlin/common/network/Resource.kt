/*
 * Models a request's state: success with data, failure with an APIError, or loading.
 */
package se.caldevio.android.kotlin.common.network

import se.caldevio.android.kotlin.api.model.APIError

sealed class Resource<T> {
    data class Success<T>(val data: T) : Resource<T>()
    data class Failure<T>(val throwable: APIError) : Resource<T>()
    class Loading<T> : Resource<T>()
}
