/*
 * A domain singleton with no fields, produced from EmptyResponseData by mapToDomain.
 */
package se.caldevio.android.kotlin.domain

object EmptyResponse
