/*
 * Sizes the capture from the requested resolution and frame rate in init. startCapture opens the
 * camera at cameraIndex and pushes each NV21 preview frame to the publisher; stopCapture releases
 * it. The capturing flag keeps pause, resume and camera swaps from opening the camera twice or
 * releasing it twice.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.opentok.android.BaseVideoCapturer
import com.opentok.android.Publisher

/**
 * Feeds the publisher with frames from the device's camera (the front one first), mirrored the
 * way the user sees themselves.
 */
@Suppress("DEPRECATION")
open class MirrorVideoCapturer(
    private val context: Context,
    private val resolution: Publisher.CameraCaptureResolution,
    private val frameRate: Publisher.CameraCaptureFrameRate
) : BaseVideoCapturer(), BaseVideoCapturer.CaptureSwitch {

    private var camera: Camera? = null
    /**
     * The index is chosen when the object is built, so constructing the capturer queries the
     * device's cameras.
     */
    private var cameraIndex = frontCameraIndex()
    private var capturing = false
    private val settings = CaptureSettings()

    override fun init() {
        val (width, height) = when (resolution) {
            Publisher.CameraCaptureResolution.LOW -> 352 to 288
            Publisher.CameraCaptureResolution.MEDIUM -> 640 to 480
            Publisher.CameraCaptureResolution.HIGH -> 1280 to 720
        }
        settings.width = width
        settings.height = height
        // The enum's name gives the rate, for example FPS_30 becomes 30.
        settings.fps = frameRate.name.removePrefix("FPS_").toInt()
        settings.format = NV21
        settings.mirrorInLocalRender = true
    }

    override fun startCapture(): Int {
        if (Camera.getNumberOfCameras() == 0) return -1
        // Returns -1, the failure code, when there are no cameras or open() yields nothing.
        val opened = Camera.open(cameraIndex) ?: return -1
        try {
            opened.parameters = opened.parameters.apply {
                setPreviewSize(settings.width, settings.height)
                previewFormat = ImageFormat.NV21
            }
        } catch (e: RuntimeException) {
            // Releases the camera before rethrowing, so a failed setup does not leave the camera
            // held.
            opened.release()
            throw e
        }
        // Gives the preview a texture that is drawn nowhere, so frames reach the callback without
        // any visible view.
        opened.setPreviewTexture(SurfaceTexture(0))
        // Worked out once per start and captured by the callback; swapCamera restarts capture, so
        // it is recomputed there.
        val mirrored = isFrontCamera()
        opened.setPreviewCallback { data, _ ->
            provideByteArrayFrame(data, NV21, settings.width, settings.height, 0, mirrored)
        }
        opened.startPreview()
        camera = opened
        capturing = true
        return 0
    }

    override fun stopCapture(): Int {
        camera?.apply {
            // Clears the callback before stopping, so no frame is pushed once the camera is
            // released. With no camera open, only the flags change.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        capturing = false
        return 0
    }

    override fun destroy() {
        stopCapture()
    }

    override fun isCaptureStarted() = capturing

    override fun getCaptureSettings() = settings

    override fun onPause() {
        if (capturing) stopCapture()
    }

    override fun onResume() {
        if (!capturing) startCapture()
    }

    /**
     * Wraps to the first camera. For example, with 2 cameras index 1 becomes 0; with no cameras
     * maxOf keeps the modulus at 1, giving 0.
     */
    override fun cycleCamera() = swapCamera((cameraIndex + 1) % maxOf(1, Camera.getNumberOfCameras()))

    override fun getCameraIndex() = cameraIndex

    override fun swapCamera(index: Int) {
        val wasCapturing = capturing
        // When not capturing, only the index changes, and the next startCapture uses it.
        if (wasCapturing) stopCapture()
        cameraIndex = index
        if (wasCapturing) startCapture()
    }

    private fun isFrontCamera(): Boolean {
        // Guards getCameraInfo, which needs an existing index.
        if (Camera.getNumberOfCameras() == 0) return false
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraIndex, info)
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    private fun frontCameraIndex(): Int {
        val info = Camera.CameraInfo()
        // Returns the first front-facing index, reusing one CameraInfo for every index, or 0 when
        // none faces front.
        return (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: 0
    }
}
