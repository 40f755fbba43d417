/*
 * Builds URL strings from queries and decides whether a link should open in the app.
 */
package se.caldevio.android.kotlin.extension

import android.net.Uri
import se.caldevio.android.kotlin.deeplink.publicWebPathPrefixes

fun Uri.relativeUrl(url: String): String {
    var urlString = url

    if (query != null) {
        urlString = urlString.removeSuffix("/?")
            .removeSuffix("/")

        urlString += if (!urlString.contains("?")) {
            "?"
        } else if (!urlString.endsWith("&")) {
            "&"
        } else {
            ""
        }

        // Each name is written once, with its first value, re-encoded.
        queryParameterNames.forEach {
            val value = getQueryParameter(it)
            urlString += "$it=${Uri.encode(value)}&"
        }
    }

    return urlString
        .removeSuffix("&")
}

fun String.appendQuery(query: String?): String {
    if (query.isNullOrEmpty()) return this

    // The query is appended unencoded, so "a?x=1" plus "y=2" gives "a?x=1&y=2".
    val ch = if (this.contains("?")) {
        "&"
    } else {
        "?"
    }

    return this + ch + query
}

fun Uri.shouldOpenInApp(): Boolean {
    if (!isPublicWebLink()) {
        return false
    }

    return publicWebPathPrefixes.any {
        this.path?.startsWith(it) ?: false
    }
}

fun Uri.isPublicWebLink(): Boolean {
    return this.host?.matches(
        "^(www\\.)?((care-(se|no)\\.example)|(health-(fr|uk)\\.example))$".toRegex()
    ) ?: false
}
