/*
 * Maps the EmptyResponseData singleton to the domain EmptyResponse singleton, always giving the
 * same result.
 */
package se.caldevio.android.kotlin.datasource.models

import se.caldevio.android.kotlin.domain.EmptyResponse

internal fun EmptyResponseData.mapToDomain(): EmptyResponse = EmptyResponse
