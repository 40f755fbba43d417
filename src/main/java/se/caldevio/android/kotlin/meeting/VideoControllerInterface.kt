/*
 * Operations a meeting screen calls on a video controller: camera, audio and video toggles,
 * lifecycle, disconnect and reconnect.
 */
package se.caldevio.android.kotlin.meeting

interface VideoControllerInterface {
    fun switchCamera()
    fun sessionDisconnect()
    fun toggleAudio(): Boolean
    fun toggleVideo(): Boolean
    fun onPause()
    fun onResume()
    fun reconnect()
    fun disableLocalVideo()
    fun enableLocalVideo()
}
