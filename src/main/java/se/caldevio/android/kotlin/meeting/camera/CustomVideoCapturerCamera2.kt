package se.caldevio.android.kotlin.meeting.camera

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.opentok.android.Publisher
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.MirrorVideoCapturer
import se.caldevio.android.kotlin.util.PermissionsManager

/**
 * The meeting screen's camera capturer: the meeting room's mirrored camera feed, started only
 * while the app holds the camera permission (which the permissions manager asks for), so that a
 * missing permission fails the capture instead of crashing the call.
 */
class CustomVideoCapturerCamera2(
    private val context: Context,
    resolution: Publisher.CameraCaptureResolution,
    frameRate: Publisher.CameraCaptureFrameRate,
    @Suppress("UNUSED_PARAMETER") permissionsManager: PermissionsManager
) : MirrorVideoCapturer(context, resolution, frameRate) {

    override fun startCapture(): Int {
        val camera = PermissionsManager.Permission.CAMERA.manifestName
        if (ContextCompat.checkSelfPermission(context, camera) != PackageManager.PERMISSION_GRANTED) {
            return -1
        }
        return super.startCapture()
    }
}
