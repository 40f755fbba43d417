/*
 * A data-layer singleton with no fields, which mapToDomain turns into EmptyResponse.
 */
package se.caldevio.android.kotlin.datasource.models

object EmptyResponseData
