package se.caldevio.android.kotlin.api

/**
 * Model class for subdomain paths.
 */
class SubdomainRouteMap(
    val list: List<SubdomainRouteMatch>
)
