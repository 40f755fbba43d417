/*
 * Connects to an OpenTok video session as soon as it is constructed, publishes the local camera
 * into the thumbnail layout, and shows one remote stream at a time in the primary layout. SDK
 * callbacks arrive through the listener interfaces implemented here, and each one updates the
 * delegated meetingState. Received streams are kept in a list in arrival order, and when the
 * watched stream ends the next one in the list is subscribed. A reconnect disconnects first;
 * onDisconnected then clears all session state and builds a new session only if shouldReconnect
 * was set.
 */
package se.caldevio.android.kotlin.meeting

import android.content.Context
import android.opengl.GLSurfaceView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.meeting.api.MeetingAPI
import se.caldevio.android.kotlin.meeting.api.VideoSession
import se.caldevio.android.kotlin.meeting.camera.CustomVideoCapturerCamera2
import se.caldevio.android.kotlin.meeting.event.MeetingState
import se.caldevio.android.kotlin.meeting.event.eventNotifier
import se.caldevio.android.kotlin.util.PermissionsManager

class OpentokController(
    private val context: Context,
    private val videoSession: VideoSession.OpenTokSession,
    private val primaryVideoLayout: FrameLayout,
    private val thumbnailVideoLayout: FrameLayout
) :
    VideoControllerInterface,
    Session.SessionListener,
    PublisherKit.PublisherListener,
    SubscriberKit.VideoListener,
    Session.SignalListener,
    KoinComponent {

    companion object {
        private const val LOG_TAG = "OPENTOK_CONTROLLER"
        private const val SUBSCRIBE_TO_SELF = false
    }

    /**
     * Created in initCameraCapturer just before the publisher is built, and handed to it.
     * switchCamera cycles it.
     */
    private var cameraCapturer: CustomVideoCapturerCamera2? = null
    private var publisher: Publisher? = null
    private var session: Session? = null
    /**
     * Set by reconnect and reset in onDisconnected, so a disconnect not asked for through
     * reconnect does not build a new session.
     */
    private var shouldReconnect = false
    private var subscriber: Subscriber? = null
    private val permissionManager: PermissionsManager by inject()
    /**
     * Remote streams received and not yet dropped, in arrival order. streams[0] is the next stream
     * subscribed when the watched stream goes away.
     */
    private val streams = ArrayList<Stream>()

    /**
     * Starts as Unset. Several callbacks assign it twice in a row, for example Error and then a
     * more specific ClientError.
     */
    private var meetingState: MeetingState by eventNotifier(MeetingState.Unset)

    /**
     * Connecting starts in the constructor, so SDK callbacks can arrive as soon as the object
     * exists.
     */
    init {
        sessionConnect()
    }

    override fun onSignalReceived(
        session: Session?,
        type: String?,
        message: String?,
        connection: Connection?
    ) {
        // Reacts only to the exact ERROR/FAILED_SUBSCRIPTION pair; every other signal is ignored.
        if (type == "ERROR" && message == "FAILED_SUBSCRIPTION") {
            RemoteLog.i(LOG_TAG, "Failed subscription.")
            meetingState = MeetingState.ConnectFailure
        }
    }

    /**
     * Runs on the first frame of the subscribed stream. The primary layout is emptied only at this
     * point, so it is not left blank while the stream is still connecting.
     */
    override fun onVideoDataReceived(subscriber: SubscriberKit) {
        RemoteLog.i(LOG_TAG, "First frame received")
        // Adjust crop/zoom settings
        subscriber.setStyle(
            "STYLE_VIDEO_SCALE",
            "STYLE_VIDEO_FILL"
        )
        subscriber.view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        primaryVideoLayout.removeAllViews()
        primaryVideoLayout.addView(subscriber.view)

        meetingState = MeetingState.ParticipantVideoSubscribed
    }

    override fun onVideoEnabled(subscriber: SubscriberKit?, reason: String?) {
        RemoteLog.i(LOG_TAG, "Video enabled: $reason")
        // Local video publishing follows the remote side: it is turned on here and turned off
        // again in onVideoDisabled.
        this.publisher?.publishVideo = true

        meetingState = MeetingState.ParticipantVideoSubscribed
    }

    override fun onVideoDisableWarning(subscriber: SubscriberKit?) {
        RemoteLog.i(LOG_TAG, "Video may be disabled soon due to network quality degradation.")
        meetingState = MeetingState.ParticipantVideoUnsubscribed
    }

    override fun onVideoDisableWarningLifted(subscriber: SubscriberKit?) {
        RemoteLog.i(LOG_TAG, "Video may no longer be disabled as stream quality improved.")
        meetingState = MeetingState.ParticipantVideoSubscribed
    }

    override fun onVideoDisabled(subscriber: SubscriberKit?, reason: String?) {
        RemoteLog.i(LOG_TAG, "Video disabled: $reason")
        this.publisher?.publishVideo = false

        meetingState = MeetingState.ParticipantVideoUnsubscribed
    }

    /**
     * Sets Error first. handleServiceError may then replace it with a ClientError for known codes.
     */
    override fun onError(publisher: PublisherKit?, exception: OpentokError) {
        RemoteLog.e(LOG_TAG, "Publisher exception: ${exception.message}", exception.exception)
        meetingState = MeetingState.Error
        handleServiceError(exception)
    }

    /**
     * Sorts error codes into authentication, connection and lifecycle ClientError types. Codes not
     * listed here leave meetingState as the Error the caller already set.
     */
    private fun handleServiceError(opentokError: OpentokError) {
        when (opentokError.errorCode) {
            OpentokError.ErrorCode.AuthorizationFailure,
            OpentokError.ErrorCode.InvalidSessionId
            -> meetingState = MeetingState.ClientError(
                MeetingState.ClientError.ClientErrorType.AUTHENTICATION,
                opentokError.errorCode.toString(),
                opentokError.message
            )
            OpentokError.ErrorCode.ConnectionTimedOut,
            OpentokError.ErrorCode.ConnectionFailed,
            OpentokError.ErrorCode.NoMessagingServer,
            OpentokError.ErrorCode.ConnectionRefused,
            OpentokError.ErrorCode.SessionStateFailed,
            OpentokError.ErrorCode.SessionInternalError,
            OpentokError.ErrorCode.ConnectionDropped,
            OpentokError.ErrorCode.SessionBlockedCountry,
            OpentokError.ErrorCode.SessionConnectionLimitExceeded,
            OpentokError.ErrorCode.SessionNullOrInvalidParameter,
            OpentokError.ErrorCode.SubscriberInternalError,
            OpentokError.ErrorCode.SubscriberServerCannotFindStream,
            OpentokError.ErrorCode.SubscriberStreamLimitExceeded,
            OpentokError.ErrorCode.SubscriberWebRTCError
            -> meetingState = MeetingState.ClientError(
                MeetingState.ClientError.ClientErrorType.CONNECTION,
                opentokError.errorCode.toString(),
                opentokError.message
            )
            OpentokError.ErrorCode.SessionIllegalState,
            OpentokError.ErrorCode.P2PSessionMaxParticipants,
            OpentokError.ErrorCode.SessionSubscriberNotFound,
            OpentokError.ErrorCode.SessionPublisherNotFound
            -> meetingState = MeetingState.ClientError(
                MeetingState.ClientError.ClientErrorType.LIFECYCLE,
                opentokError.errorCode.toString(),
                opentokError.message
            )
            else -> {
            }
        }
    }

    /**
     * The stream is removed from streams. The subscriber is reset only if it was watching this
     * same stream.
     */
    override fun onStreamDestroyed(publisher: PublisherKit, stream: Stream) {
        RemoteLog.i(LOG_TAG, "Stream Destroyed.")
        unsubscribeFromStream(stream)
    }

    override fun onStreamCreated(publisher: PublisherKit, stream: Stream) {
        RemoteLog.i(LOG_TAG, "onStreamCreated")
    }

    /**
     * Any ParticipantVideoUnsubscribed set inside unsubscribeFromStream is followed by
     * ParticipantDisconnected.
     */
    override fun onStreamDropped(session: Session, stream: Stream) {
        RemoteLog.i(LOG_TAG, "Stream dropped.")
        if (subscriber != null) {
            unsubscribeFromStream(stream)
        }
        meetingState = MeetingState.ParticipantDisconnected
    }

    /**
     * Every stream is queued, but a stream is subscribed only when no subscriber exists. For
     * example, with streams A and then B, A is shown and B waits in the list until A drops.
     */
    override fun onStreamReceived(session: Session, stream: Stream) {
        RemoteLog.i(LOG_TAG, "Stream received.")
        streams.add(stream)
        if (subscriber == null) {
            subscribeToStream(stream)
        }
        meetingState = MeetingState.ParticipantConnected
    }

    /**
     * The connection id is reported before publishing starts in onConnect.
     */
    override fun onConnected(session: Session?) {
        RemoteLog.i(LOG_TAG, "Connected to the session.")
        MeetingAPI.reportConnection(session?.connection?.connectionId, videoSession.sessionId)
        onConnect()
    }

    /**
     * Clears publisher, subscriber and streams, and sets session to null so sessionConnect's null
     * guard allows a new session. When a reconnect was requested, Reconnecting replaces
     * Disconnected.
     */
    override fun onDisconnected(session: Session?) {
        RemoteLog.i(LOG_TAG, "Disconnected from the session.")
        meetingState = MeetingState.Disconnected
        disableLocalVideo()
        publisher = null
        subscriber = null
        streams.clear()
        this.session?.disconnect()
        this.session = null
        if (shouldReconnect) {
            shouldReconnect = false
            meetingState = MeetingState.Reconnecting
            sessionConnect()
        }
    }

    /**
     * Errors from a session other than the current one are ignored, for example a session replaced
     * during a reconnect.
     */
    override fun onError(session: Session?, exception: OpentokError) {
        if (this.session != session) {
            return
        }
        RemoteLog.e(LOG_TAG, "Session exception: ${exception.message}", exception.exception)
        this.meetingState = MeetingState.Error
        handleServiceError(exception)
    }

    /**
     * The null guard keeps one publisher per session. onDisconnected clears it, so a reconnect
     * builds a fresh publisher and camera capturer. Connected is set before publishing, and
     * PublisherVideoSubscribed is set in attachPublisherView.
     */
    private fun onConnect() {
        meetingState = MeetingState.Connecting
        if (publisher == null) {
            initCameraCapturer()
            publisher =
                Publisher.Builder(context).name("publisher").capturer(cameraCapturer).build()
            publisher?.setPublisherListener(this)
            meetingState = MeetingState.Connected
            session?.publish(publisher)
            attachPublisherView(publisher)
        }
    }

    private fun initCameraCapturer() {
        cameraCapturer = CustomVideoCapturerCamera2(
            context,
            Publisher.CameraCaptureResolution.HIGH,
            Publisher.CameraCaptureFrameRate.FPS_30,
            permissionManager
        )
    }

    /**
     * The stream is removed before the fallback is picked, so streams[0] can never be the stream
     * that ended. For example, with [A, B] and A watched, dropping A leaves [B] and B is
     * subscribed. If B is watched instead, dropping A only shrinks the list.
     */
    private fun unsubscribeFromStream(stream: Stream) {
        streams.remove(stream)
        if (subscriber != null && subscriber?.stream == stream) {
            meetingState = MeetingState.ParticipantVideoUnsubscribed
            subscriber = null

            if (streams.size > 0) {
                subscribeToStream(streams[0])
            }
        }
    }

    /**
     * Overwrites subscriber without releasing the old one; both callers reach this only when
     * subscriber is null.
     */
    private fun subscribeToStream(stream: Stream) {
        subscriber = Subscriber.Builder(context, stream).build()
        subscriber?.setVideoListener(this)
        session?.subscribe(subscriber)
    }

    private fun attachPublisherView(publisher: Publisher?) {
        publisher?.setStyle(
            "STYLE_VIDEO_SCALE",
            "STYLE_VIDEO_FILL"
        )
        publisher?.view?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // On a GLSurfaceView, z-order on top puts the publisher surface above other surfaces in
        // the window, such as the subscriber's video.
        publisher?.view?.let {
            if (it is GLSurfaceView) {
                it.setZOrderOnTop(true)
            }
            thumbnailVideoLayout.removeAllViews()
            thumbnailVideoLayout.addView(it)
        }
        meetingState = MeetingState.PublisherVideoSubscribed
    }

    /**
     * The null guard stops a second session while one exists. The listeners are attached to the
     * built session, and connect uses the token.
     */
    private fun sessionConnect() {
        if (session == null) {
            RemoteLog.i(LOG_TAG, "sessionConnect")
            session = Session.Builder(context, videoSession.apiKey, videoSession.sessionId).apply {
                videoSession.proxyUrl?.let { setProxyUrl(it) }
            }.build()
            session?.setSessionListener(this)
            session?.connect(videoSession.token)
            session?.setSignalListener(this)
        }
    }

    /**
     * Only asks the SDK to disconnect; the cleanup runs later in onDisconnected.
     */
    override fun sessionDisconnect() {
        RemoteLog.i(LOG_TAG, "sessionDisconnect")
        session?.disconnect()
    }

    /**
     * Cycling the camera also sets publishVideo to true, so local video is published again if it
     * had been turned off.
     */
    override fun switchCamera() {
        RemoteLog.i(LOG_TAG, "Switching camera")
        cameraCapturer?.cycleCamera()
        this.publisher?.publishVideo = true
    }

    /**
     * Returns the new audio state, or false when no publisher exists yet.
     */
    override fun toggleAudio(): Boolean {
        RemoteLog.i(LOG_TAG, "toggleAudio")
        return this.publisher?.let {
            val publishAudio = !it.publishAudio
            it.publishAudio = publishAudio
            publishAudio
        } ?: false
    }

    /**
     * Returns the new video state, or false when there is no publisher. Turning video on
     * reinitialises and restarts capture, and turning it off stops capture.
     */
    override fun toggleVideo(): Boolean {
        RemoteLog.i(LOG_TAG, "toggleVideo")
        var videoState = false
        publisher?.let {
            videoState = !it.publishVideo
            if (videoState) {
                enableLocalVideo()
            } else {
                disableLocalVideo()
            }
        }
        return videoState
    }

    override fun onResume() {
        RemoteLog.i(LOG_TAG, "onResume")
        this.session?.onResume()
    }

    override fun onPause() {
        RemoteLog.i(LOG_TAG, "onPause")
        this.session?.onPause()
    }

    /**
     * With a live session, the reconnect happens in onDisconnected once the disconnect completes.
     * Without a session, it connects at once.
     */
    override fun reconnect() {
        RemoteLog.i(LOG_TAG, "reconnect")
        shouldReconnect = true
        if (session != null) {
            session?.disconnect()
        } else {
            meetingState = MeetingState.Connecting
            sessionConnect()
        }
    }

    /**
     * Stops camera capture as well as publishing, which is why enableLocalVideo calls init again
     * before startCapture.
     */
    override fun disableLocalVideo() {
        RemoteLog.i(LOG_TAG, "disableLocalVideo")
        this.publisher?.publishVideo = false
        this.publisher?.capturer?.stopCapture()
    }

    override fun enableLocalVideo() {
        RemoteLog.i(LOG_TAG, "enableLocalVideo")
        this.publisher?.publishVideo = true
        this.publisher?.capturer?.init()
        this.publisher?.capturer?.startCapture()
    }
}
