/*
 * Runs a video meeting room screen. It loads the ongoing meeting through a use case, once at start
 * and then on a 5-second poll. When the meeting with the current meetingId carries a video
 * session, it opens one OpenTok session, publishes the local camera once connected, subscribes to
 * the first remote stream and fetches meeting info. Session, publisher and subscriber callbacks
 * become MeetingState values on videoMeetingState, while separate LiveData fields drive the call
 * state, participant views and image-upload panel. The session, publisher and subscriber fields
 * are filled by those callbacks and cleared together on disconnect.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.ln
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoControlConfig
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.OnGoingVideoMeeting
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.VideoMeetingInfo
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.GetOnGoingVideoMeetingUseCase
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.GetVideoMeetingInfoUseCase
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.HangUpVideoMeetingUseCase
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.VideoCallState.Completed
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.VideoCallState.DuringVideoCall
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.VideoCallState.Error
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.VideoCallState.Idle
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.VideoCallState.Loading
import se.caldevio.android.kotlin.idletimer.IdleTimer
import se.caldevio.android.kotlin.meeting.api.MeetingAPI
import se.caldevio.android.kotlin.meeting.api.MeetingRoomTimelineAPI
import se.caldevio.android.kotlin.meeting.event.MeetingState
import se.caldevio.android.kotlin.meeting.event.toClientErrorType
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel
import se.caldevio.android.kotlin.tracker.CoreFunnelMeetingStart
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.SingleLiveEvent

/**
 * data is mutable and is changed in place by updateData, so later polls match against the new
 * meetingId; the idle timer stays disabled from init until onDestroy.
 */
internal class FlexMeetingRoomViewModel(
    private var data: FlexFragmentData.MeetingRoom,
    flexContext: FlexContext,
    private val meetingGetOnGoingVideoMeetingUseCase: GetOnGoingVideoMeetingUseCase,
    private val hangUpVideoMeetingUseCase: HangUpVideoMeetingUseCase,
    private val getVideoMeetingInfoUseCase: GetVideoMeetingInfoUseCase,
    private val idleTimer: IdleTimer
) : ScreenViewModel(flexContext) {

    /**
     * Only written by setImagePickerState and only read by isImagePickerStarted.
     */
    private val _imagePickerState = MutableLiveData<ImagePickerState>()
    private val _isPublisherActive = MutableLiveData<Boolean>()
    private val _isSubscriberActive = MutableLiveData<Boolean>()
    private val _imageUploadStatus = MutableLiveData<ImageUploadStatus>()
    private val _imageUploadViewState = MutableLiveData<ImageUploadViewState>()
    private val _videoCallState = MutableLiveData<VideoCallState>()
    private val _videoMeetingInfo = MutableLiveData<VideoMeetingInfo?>()
    /**
     * Created in sessionListener.onConnected and set to null in onDisconnected.
     */
    private var publisher: Publisher? = null
    /**
     * Holds the subscriber for the first received stream only; onStreamDropped clears it when that
     * stream goes away.
     */
    private var subscriber: Subscriber? = null
    private var meetingPollerDisposable: Disposable? = null
    /**
     * Non-null from initializeSession until onDisconnected; a non-null value stops
     * initializeSession from building a second session.
     */
    private var session: Session? = null
    /**
     * Set the first time a poll finds this meeting with a video session, and never reset here; it
     * decides whether a meeting mismatch or load failure means Error, Completed or nothing.
     */
    private var hasStartedVideoCall = false
    /**
     * Written only through postMeetingState, so callbacks on any thread can publish to it.
     */
    val videoMeetingState = SingleLiveEvent<MeetingState>()
    /**
     * Time of the last forwarded incoming audio level; null until the first callback, which only
     * seeds it.
     */
    private var incomingAudioLevelTimestamp: Long? = null
    private var outgoingAudioLevelTimestamp: Long? = null

    val isPublisherActive: LiveData<Boolean>
        get() = _isPublisherActive

    val isSubscriberActive: LiveData<Boolean>
        get() = _isSubscriberActive

    val imageUploadStatus: LiveData<ImageUploadStatus>
        get() = _imageUploadStatus

    val imageUploadViewState: LiveData<ImageUploadViewState>
        get() = _imageUploadViewState

    val videoCallState: LiveData<VideoCallState>
        get() = _videoCallState

    val videoMeetingInfo: LiveData<VideoMeetingInfo?>
        get() = _videoMeetingInfo

    /**
     * Marks the publisher active once its stream exists and sends publisher errors to onError,
     * which may turn them into a ClientError state.
     */
    private val publisherListener = object : PublisherKit.PublisherListener {
        override fun onStreamDestroyed(publisherKit: PublisherKit, stream: Stream) {
            RemoteLog.i(TAG, "OpenTok - Stream destroyed")
        }

        override fun onStreamCreated(publisherKit: PublisherKit, stream: Stream) {
            RemoteLog.i(TAG, "OpenTok - Stream created")
            _isPublisherActive.value = true
        }

        override fun onError(publisherKit: PublisherKit, error: OpentokError) {
            RemoteLog.e(TAG, "OpenTok - Publisher exception: ${error.message}", error.exception)
            this@FlexMeetingRoomViewModel.onError(error)
        }
    }

    private val sessionListener = object : Session.SessionListener {
        // States arrive in the order Connecting, Connected, PublisherVideoSubscribed; Connected is
        // posted inside the builder block before session.publish runs, so it precedes the actual
        // publish call.
        override fun onConnected(session: Session) {
            RemoteLog.i(TAG, "OpenTok - Connected to the session")
            MeetingAPI.reportConnection(session.connection?.connectionId, session.sessionId)
            postMeetingState(MeetingState.Connecting)
            publisher =
                Publisher.Builder(KryApplication.appContext)
                    .capturer(
                        MirrorVideoCapturer(
                            KryApplication.appContext,
                            Publisher.CameraCaptureResolution.HIGH,
                            Publisher.CameraCaptureFrameRate.FPS_30
                        )
                    )
                    .name("publisher")
                    .build().also {
                        it.setPublisherListener(this@FlexMeetingRoomViewModel.publisherListener)
                        it.setAudioLevelListener(this@FlexMeetingRoomViewModel.outgoingAudioLevelListener)
                        postMeetingState(MeetingState.Connected)
                        session.publish(it)
                    }
            postMeetingState(MeetingState.PublisherVideoSubscribed)
        }

        // Local capture is stopped before the publisher reference is dropped. The active flags are
        // set to false only for objects that existed, and clearing the session lets a later
        // initializeSession build a fresh one.
        override fun onDisconnected(session: Session) {
            RemoteLog.i(TAG, "OpenTok - Disconnected from the session")
            postMeetingState(MeetingState.Disconnected)
            disableLocalVideo()
            if (publisher != null) {
                _isPublisherActive.value = false
            }

            if (subscriber != null) {
                _isSubscriberActive.value = false
            }
            publisher = null
            subscriber = null
            this@FlexMeetingRoomViewModel.session = null
        }

        // Only the first stream gets a subscriber; later streams while one exists are not
        // subscribed, yet each still posts ParticipantConnected.
        override fun onStreamReceived(session: Session, stream: Stream) {
            RemoteLog.i(TAG, "OpenTok - Stream received")

            if (subscriber == null) {
                subscriber = Subscriber.Builder(KryApplication.appContext, stream).build().also {
                    it.setSubscriberListener(this@FlexMeetingRoomViewModel.subscriberListener)
                    it.setAudioLevelListener(this@FlexMeetingRoomViewModel.incomingAudioLevelListener)
                    session.subscribe(it)
                }
                _isSubscriberActive.value = true
            }

            postMeetingState(MeetingState.ParticipantConnected)
        }

        // The subscriber is cleared only when the dropped stream is the one it watches, and
        // _isSubscriberActive is left unchanged here.
        override fun onStreamDropped(session: Session, stream: Stream) {
            RemoteLog.i(TAG, "OpenTok - Stream dropped")
            if (subscriber?.stream == stream) {
                subscriber = null
            }
            postMeetingState(MeetingState.ParticipantDisconnected)
        }

        override fun onError(session: Session, error: OpentokError) {
            RemoteLog.w(TAG, "OpenTok - Session exception: ${error.message}", error.exception)

            // Errors from a session other than the current one are only logged and never reach the
            // UI.
            if (this@FlexMeetingRoomViewModel.session == session) {
                this@FlexMeetingRoomViewModel.onError(error)
            } else {
                RemoteLog.w(TAG, "OpenTok - onError - sessions are not the same")
            }
        }
    }

    /**
     * Only forwards reconnect progress as meeting states; the session, publisher and subscriber
     * are left untouched.
     */
    private val reconnectionListener = object : Session.ReconnectionListener {
        override fun onReconnecting(session: Session) {
            RemoteLog.w(TAG, "OpenTok - Reconnecting the session ${session.sessionId}")
            postMeetingState(MeetingState.Reconnecting)
        }

        override fun onReconnected(session: Session) {
            RemoteLog.i(TAG, "OpenTok - Session has been reconnected")
            postMeetingState(MeetingState.Reconnected)
        }
    }

    /**
     * Subscriber events, errors included, are only logged and never posted as meeting states.
     */
    private val subscriberListener = object : SubscriberKit.SubscriberListener {
        override fun onConnected(subscriberKit: SubscriberKit) {
            RemoteLog.i(TAG, "OpenTok - Subscriber connected")
        }

        override fun onDisconnected(subscriberKit: SubscriberKit) {
            RemoteLog.i(TAG, "OpenTok - Subscriber disconnected")
        }

        override fun onError(subscriberKit: SubscriberKit, error: OpentokError) {
            RemoteLog.e(TAG, "OpenTok - Subscriber exception: ${error.message}", error.exception)
        }
    }

    // Audio levels are forwarded at most once every 100 ms
    private val incomingAudioLevelListener = SubscriberKit.AudioLevelListener { _, audioLevel ->
        val now = Calendar.getInstance().timeInMillis

        // The first callback only stores the time. With callbacks at 0, 50 and 120 ms, only the
        // one at 120 ms posts a level, because 120 − 0 > 100.
        if (this.incomingAudioLevelTimestamp == null) {
            this.incomingAudioLevelTimestamp = now
        } else if (now - this.incomingAudioLevelTimestamp!! > 100) {
            incomingAudioLevelTimestamp = now
            postMeetingState(MeetingState.IncomingAudioLevel(scaleAudioLevel(audioLevel)))
        }
    }

    /**
     * Same throttle as the incoming listener, with its own timestamp, so the two directions are
     * limited independently.
     */
    private val outgoingAudioLevelListener = PublisherKit.AudioLevelListener { _, audioLevel ->
        val now = Calendar.getInstance().timeInMillis

        if (outgoingAudioLevelTimestamp == null) {
            outgoingAudioLevelTimestamp = now
        } else if (now - outgoingAudioLevelTimestamp!! > 100) {
            outgoingAudioLevelTimestamp = now
            postMeetingState(MeetingState.OutgoingAudioLevel(scaleAudioLevel(audioLevel)))
        }
    }

    /**
     * The first load runs straight away, so the Idle set here is replaced at once by Loading. The
     * upload panel starts Enabled only when an upload endpoint is configured.
     */
    init {
        idleTimer.disable()

        _videoCallState.value = Idle

        if (data.photoUploadScreenEndpoint != null)
            _imageUploadViewState.value = ImageUploadViewState.Enabled

        loadOngoingVideoMeeting()
    }

    /**
     * Maps a linear level onto 0..1 through log10(level)/1.5 + 1. For example, 1.0 gives 1, 0.1
     * gives about 0.33, and 0.001 gives −1, clamped to 0. A level of 0 gives negative infinity,
     * which is also clamped to 0.
     */
    private fun scaleAudioLevel(audioLevel: Float): Double {
        val scaledAudioLevel = (ln(audioLevel.toDouble()).toFloat() / ln(10.0) / 1.5) + 1
        return scaledAudioLevel.coerceIn(0.0, 1.0)
    }

    /**
     * Restores the idle timer disabled in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        idleTimer.enable()
    }

    /**
     * Updates to this screen's own screenCall are dropped; every other call goes to the base
     * handler.
     */
    override fun onChange(httpCall: FlexHttpCall) {
        if (httpCall != data.screenCall) super.onChange(httpCall)
    }

    /**
     * Started stores this meetingId in ImageUploadGlobalState and Ended deletes it, so outside
     * code can tell an upload for this meeting is in progress.
     */
    fun setImagePickerState(state: ImagePickerState) {
        _imagePickerState.value = state
        when (state) {
            is ImagePickerState.Started -> ImageUploadGlobalState.set(data.meetingId)
            is ImagePickerState.Ended -> ImageUploadGlobalState.delete()
        }
    }

    fun isImagePickerStarted() = _imagePickerState.value == ImagePickerState.Started

    fun setImageUploadStatus(imageUploadStatus: ImageUploadStatus) {
        _imageUploadStatus.value = imageUploadStatus
    }

    fun setImageUploadViewState(imageUploadViewState: ImageUploadViewState) {
        _imageUploadViewState.value = imageUploadViewState
    }

    /**
     * Any state other than Shown (Enabled, Hidden or no value) becomes Shown.
     */
    fun toggleImageUploadViewVisibility() {
        _imageUploadViewState.value = if (_imageUploadViewState.value == ImageUploadViewState.Shown) ImageUploadViewState.Hidden else ImageUploadViewState.Shown
    }

    /**
     * The guard stops observers from receiving Completed a second time.
     */
    fun completeVideoCall() {
        if (_videoCallState.value != Completed) _videoCallState.value = Completed
    }

    fun startPollingMeetingState() {
        // An initial delay of 0 makes the first load run at once, then every 5 seconds, with each
        // tick handled on the main thread.
        meetingPollerDisposable = Observable.interval(0, 5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadOngoingVideoMeeting()
            }, { throwable ->
                RemoteLog.e(TAG, "Failed to poll meeting state", throwable)
            })
    }

    /**
     * Safe to call when not polling, because the disposable may be null.
     */
    fun stopPollingMeetingState() {
        meetingPollerDisposable?.dispose()
        meetingPollerDisposable = null
    }

    /**
     * Loading is posted first; success moves the state to Completed, while failure posts nothing
     * further.
     */
    fun hangUpVideoCall() {
        _videoCallState.postValue(Loading)
        hangUpVideoMeetingUseCase.execute(
            HangUpVideoMeetingUseCaseObserver(),
            HangUpVideoMeetingUseCase.Parameters(data.meetingId)
        )
    }

    /**
     * Cleanup of the publisher, subscriber and session fields happens in
     * sessionListener.onDisconnected, not here.
     */
    fun disconnectSession() {
        RemoteLog.i(TAG, "Disconnect video session")
        session?.disconnect()
    }

    /**
     * Does nothing before a session exists or after a disconnect.
     */
    fun onVideoResumed() {
        RemoteLog.i(TAG, "Resume video session")
        session?.onResume()
    }

    fun onVideoPaused() {
        RemoteLog.i(TAG, "Pause video session")
        session?.onPause()
    }

    /**
     * These view and renderer getters return null until the matching publisher or subscriber
     * exists, and again after a disconnect.
     */
    val subscriberView get() = subscriber?.view

    val publisherView get() = publisher?.view

    val subscriberRenderer get() = subscriber?.renderer

    val publisherRenderer get() = publisher?.renderer

    fun cycleCamera() {
        RemoteLog.i(TAG, "Cycle camera while on video meeting")
        publisher?.cycleCamera()
    }

    /**
     * Returns the new audio state. Without a publisher nothing is toggled and false is returned.
     */
    fun toggleAudio(): Boolean {
        RemoteLog.i(TAG, "Toggle audio while on video meeting")
        publisher?.setPublishAudio(!(publisher?.publishAudio ?: false))
        return publisher?.publishAudio ?: false
    }

    /**
     * Same pattern as toggleAudio, applied to video.
     */
    fun toggleVideo(): Boolean {
        RemoteLog.i(TAG, "Toggle video while on video meeting")
        publisher?.setPublishVideo(!(publisher?.publishVideo ?: false))
        return publisher?.publishVideo ?: false
    }

    /**
     * Stops the capturer as well as publishing, which is why enableLocalVideo must initialise the
     * capturer again before starting it.
     */
    fun disableLocalVideo() {
        RemoteLog.i(TAG, "Disable local video while on video meeting")
        this.publisher?.let {
            it.setPublishVideo(false)
            it.capturer?.stopCapture()
        }
    }

    /**
     * The capturer is initialised before startCapture because disableLocalVideo stopped it.
     */
    fun enableLocalVideo() {
        RemoteLog.i(TAG, "Enable local video while on video meeting")
        this.publisher?.let {
            it.setPublishVideo(true)
            it.capturer?.let { capturer ->
                capturer.init()
                capturer.startCapture()
            }
        }
    }

    /**
     * The event is tagged with the current meetingId, so calls after updateData use the new id.
     */
    fun sendTimelineEvent(type: MeetingRoomTimelineAPI.Event, extraInfo: String? = null) {
        MeetingRoomTimelineAPI.createEvent(data.meetingId, type, extraInfo)
    }

    /**
     * When the screen data has no config, a default MeetingVideoControlConfig is used.
     */
    val videoControlsConfig get() = data.videoControlsConfig ?: MeetingVideoControlConfig()

    val photoUploadScreenEndpoint get() = data.photoUploadScreenEndpoint

    val meetingId get() = data.meetingId

    /**
     * Only overwrites fields of data; call state, session and polling are left as they are.
     */
    fun updateData(
        meetingId: String,
        postMeetingNavigation: FlexNavigation?,
        meetingRoomPollInterval: Int?,
        videoControlsConfig: MeetingVideoControlConfig?,
        photoUploadScreenEndpoint: String?
    ) {
        data.meetingId = meetingId
        data.postMeetingNavigation = postMeetingNavigation
        data.meetingRoomPollInterval = meetingRoomPollInterval
        data.videoControlsConfig = videoControlsConfig
        data.photoUploadScreenEndpoint = photoUploadScreenEndpoint
    }

    val postMeetingNavigation get() = data.postMeetingNavigation

    fun loadOngoingVideoMeeting() {
        // Loading is posted before every load, except while the state is DuringVideoCall.
        if (_videoCallState.value != DuringVideoCall) _videoCallState.postValue(Loading)
        // Each load gets a fresh observer, so overlapping polls each deliver their own result.
        meetingGetOnGoingVideoMeetingUseCase.execute(
            GetOnGoingVideoMeetingUseCaseObserver(),
            Unit
        )
    }

    /**
     * Only errors that toClientErrorType maps to a type reach the UI; the rest are only logged by
     * the calling listener.
     */
    private fun onError(error: OpentokError) {
        val errorType = error.toClientErrorType()
        if (errorType != null) {
            this.postMeetingState(
                MeetingState.ClientError(
                    type = errorType,
                    code = error.errorCode.toString(),
                    message = error.message
                )
            )
        }
    }

    /**
     * On the main thread the value is set right away, so each state is delivered in order. From
     * other threads postValue is used, and rapid posts there can collapse into the latest one.
     */
    private fun postMeetingState(state: MeetingState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            videoMeetingState.value = state
        } else {
            videoMeetingState.postValue(state)
        }
    }

    /**
     * The meeting-start event is tracked on every call, but a session is built and connected only
     * when none exists; connect is asynchronous and onConnected continues the setup.
     */
    private fun initializeSession(
        apiKey: String,
        sessionId: String,
        token: String
    ) {
        RemoteLog.i(TAG, "Initializing session")
        SnowplowTracker.get().track(CoreFunnelMeetingStart)
        if (this.session == null) {
            session = Session.Builder(KryApplication.appContext, apiKey, sessionId)
                .build().also { session ->
                    session.setSessionListener(sessionListener)
                    session.setReconnectionListener(reconnectionListener)
                    session.connect(token)
                }
        }
    }

    private inner class GetOnGoingVideoMeetingUseCaseObserver :
        DisposableSingleObserver<OnGoingVideoMeeting>() {
        override fun onSuccess(videoMeeting: OnGoingVideoMeeting) {
            // A matching meeting starts the call only once, because later polls see
            // DuringVideoCall and do nothing. A different meetingId means Error before any call
            // has started, and Completed after one has.
            if (videoMeeting.meetingId == data.meetingId) {
                // A matching meeting without a video session leaves the state as posted by the
                // load, Loading before the call.
                if (videoMeeting.videoSession != null && _videoCallState.value != DuringVideoCall) {
                    _videoCallState.postValue(DuringVideoCall)
                    hasStartedVideoCall = true
                    videoMeeting.videoSession?.let {
                        initializeSession(it.apiKey, it.sessionId, it.token)
                    }
                    // Meeting info is fetched once, at the moment the call starts.
                    getVideoMeetingInfoUseCase.execute(
                        GetVideoMeetingInfoObserver(),
                        GetVideoMeetingInfoUseCase.Parameters(videoMeeting.meetingId)
                    )
                }
            } else {
                if (!hasStartedVideoCall) {
                    _videoCallState.postValue(Error)
                    RemoteLog.e(
                        TAG,
                        "Ongoing meeting not related to meeting room"
                    )
                } else {
                    if (_videoCallState.value != Completed) _videoCallState.postValue(
                        Completed
                    )
                }
            }
        }

        override fun onError(throwable: Throwable) {
            // A failed load is an error only before a call has started. Failures during later polls
            // are not logged and leave the state as it is.
            if (!hasStartedVideoCall) {
                _videoCallState.postValue(Error)
                RemoteLog.e(TAG, "Failed to fetch ongoing meeting", throwable)
            }
        }
    }

    /**
     * Failure posts null, so observers can tell info is unavailable rather than still loading.
     */
    private inner class GetVideoMeetingInfoObserver :
        DisposableSingleObserver<VideoMeetingInfo>() {
        override fun onSuccess(videoMeeting: VideoMeetingInfo) {
            _videoMeetingInfo.postValue(videoMeeting)
        }

        override fun onError(throwable: Throwable) {
            _videoMeetingInfo.postValue(null)
            RemoteLog.e(TAG, "Failed to fetch video meeting info", throwable)
        }
    }

    /**
     * On success the call is completed through completeVideoCall, which keeps Completed from being
     * sent twice.
     */
    private inner class HangUpVideoMeetingUseCaseObserver :
        DisposableSingleObserver<Unit>() {
        override fun onSuccess(t: Unit) {
            completeVideoCall()
        }

        override fun onError(throwable: Throwable) {
            // Hang-up failures are ignored
        }
    }

    /**
     * Log tag used by every RemoteLog call in this class.
     */
    companion object {
        private const val TAG = "FlexMeetingRoomViewModel"
    }
}
