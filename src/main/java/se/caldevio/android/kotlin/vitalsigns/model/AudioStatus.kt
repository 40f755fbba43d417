package se.caldevio.android.kotlin.vitalsigns.model

/**
 * The media volume and its maximum.
 */
data class AudioStatus(
    val volume: Int,
    val maxVolume: Int
)
