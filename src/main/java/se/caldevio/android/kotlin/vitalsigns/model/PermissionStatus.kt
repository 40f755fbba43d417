package se.caldevio.android.kotlin.vitalsigns.model

/**
 * Which of the permissions a video meeting needs the user has granted; bluetooth is null before
 * Android 12, where it needs no permission.
 */
data class PermissionStatus(
    val notifications: Boolean,
    val camera: Boolean,
    val modifyAudioSettings: Boolean,
    val recordAudio: Boolean,
    val bluetoothConnect: Boolean?
)
