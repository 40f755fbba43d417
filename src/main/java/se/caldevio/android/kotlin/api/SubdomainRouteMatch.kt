package se.caldevio.android.kotlin.api

/**
 * Subdomain path match.
 * @property subdomain Subdomain this path matches
 * @property path Path for the match
 */
class SubdomainRouteMatch(
    val path: String,
    val subdomain: String
)
