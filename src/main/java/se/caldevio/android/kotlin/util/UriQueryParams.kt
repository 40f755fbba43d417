package se.caldevio.android.kotlin.util

import android.net.Uri

/**
 * The query of this URI as a map, each name with its first decoded value ("" when it has none).
 */
fun Uri.queryParams(): Map<String, String> =
    queryParameterNames.associateWith { getQueryParameter(it).orEmpty() }
