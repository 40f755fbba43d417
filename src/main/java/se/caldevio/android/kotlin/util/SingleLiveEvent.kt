/*
 * Lets Kotlin code use se.caldevio.android.utils.SingleLiveEvent under this package.
 */
package se.caldevio.android.kotlin.util

typealias SingleLiveEvent<T> = se.caldevio.android.utils.SingleLiveEvent<T>
