package se.caldevio.android.kotlin.vitalsigns.model

/**
 * The battery's level as the system reports it (null without a battery broadcast), whether it is
 * charging (or full), and whether power save mode is on.
 */
data class BatteryStatus(
    val level: Float?,
    val isCharging: Boolean,
    val isPowerSaveMode: Boolean
)
