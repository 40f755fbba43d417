/*
 * Network connectivity label; it is null when no subtype name is available.
 */
package se.caldevio.android.kotlin.vitalsigns.model

data class NetworkStatus(val connectivity: String?)
