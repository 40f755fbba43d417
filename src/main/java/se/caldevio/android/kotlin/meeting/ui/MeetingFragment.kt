/*
 * Runs the video-meeting screen: it wires the call buttons to MeetingViewManager, tracks each
 * action with SnowplowTracker and reacts to StateEvent.State and MeetingState events from the
 * EventBus by showing spinners, video surfaces and alerts, and by starting or stopping meeting
 * polling. The three delegated properties pipState, controlsState and photoUploadViewState are
 * given observer objects that hold this fragment, and PhotoUploadStateObserver calls back into the
 * fragment's internal members. The controls hide themselves after a delay because
 * hideControlRunnable is posted on controlsContainer, and each call to showVideoControls cancels
 * that post and starts it again. Bus events arrive only between onResume and onPause, and the host
 * must implement Listener so that finishMeeting can hand control back.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.squareup.otto.Subscribe

import kotlin.jvm.JvmStatic

import org.json.JSONObject

import se.caldevio.android.R
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.applogging.AppLogging
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.disableFor
import se.caldevio.android.kotlin.extension.fadeIn
import se.caldevio.android.kotlin.extension.fadeOut
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.invisible
import se.caldevio.android.kotlin.extension.setVisibleElseGone
import se.caldevio.android.kotlin.extension.slideY
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.ImageUploadGlobalState
import se.caldevio.android.kotlin.meeting.MeetingViewManager
import se.caldevio.android.kotlin.meeting.api.MeetingRoomTimelineAPI
import se.caldevio.android.kotlin.meeting.calling.model.MeetingInfo
import se.caldevio.android.kotlin.meeting.event.MeetingState
import se.caldevio.android.kotlin.meeting.event.StateEvent
import se.caldevio.android.kotlin.meeting.ui.MeetingFragment.PhotoUploadViewState.Hidden
import se.caldevio.android.kotlin.meeting.ui.MeetingFragment.PhotoUploadViewState.Shown
import se.caldevio.android.kotlin.meeting.ui.MeetingFragment.VideoControlsState.AudioVideoState
import se.caldevio.android.kotlin.meeting.ui.MeetingViewModel.ImageUploadStatus.Complete
import se.caldevio.android.kotlin.meeting.ui.MeetingViewModel.ImageUploadStatus.Failed
import se.caldevio.android.kotlin.meeting.ui.MeetingViewModel.ImageUploadStatus.Uploading
import se.caldevio.android.kotlin.tracker.MeetingRoomCameraDisable
import se.caldevio.android.kotlin.tracker.MeetingRoomCameraEnable
import se.caldevio.android.kotlin.tracker.MeetingRoomCameraSwitch
import se.caldevio.android.kotlin.tracker.MeetingRoomMicrophoneDisable
import se.caldevio.android.kotlin.tracker.MeetingRoomMicrophoneEnable
import se.caldevio.android.kotlin.tracker.MeetingRoomPhotoViewClosed
import se.caldevio.android.kotlin.tracker.MeetingRoomPhotoViewOpened
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.AlertUtil
import se.caldevio.android.utils.Callback
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language

/**
 * Bundle key that newInstance writes and getMeetingInfo reads back as a Parcelable.
 */
private const val ARG_MEETING_INFO = "meeting_info"

/**
 * Bundle key for the meeting ID that onResume reads; when it is absent, the manager's
 * missingMeetingId path runs.
 */
private const val ARG_MEETING_ID = "meeting_id"

internal const val PIP_HEIGHT = 138

/**
 * Seconds the meeting controls stay up when the config gives no delay.
 */
internal const val TOOLBAR_DELAY_Seconds = 5

/**
 * The host context is checked in onAttach, and the view is looked up again by ID on each access
 * instead of being kept in fields.
 */
class MeetingFragment : BaseFragment() {
    /**
     * The host activity must implement this interface, because onAttach throws otherwise;
     * finishMeeting calls it as the last step.
     */
    interface Listener {
        fun onFinishMeeting()
    }

    /**
     * Set in onAttach and cleared in onDetach, so finishMeeting after detach notifies no one.
     */
    private var listener: Listener? = null

    private var meetingInfo: MeetingInfo? = null

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException,
     * and the upload listeners in PhotoUploadStateObserver write to it.
     */
    internal lateinit var meetingViewModel: MeetingViewModel
    /**
     * Starts as true, meaning the front camera is assumed, and flips on each switch tap without
     * asking the manager which camera is really in use.
     */
    private var isFrontFacingCamera: Boolean = true

    /**
     * Filled by DeclineClickListener so that its button handlers can cancel the dialog they belong
     * to.
     */
    internal var alertDialog: AlertDialog? = null

    /**
     * Lazy, so the colour is resolved on first access; if the context is null at that moment, 0 is
     * cached for the life of the fragment.
     */
    internal val videoControlsDisabledColor by lazy {
        context?.let { ContextCompat.getColor(it, R.color.meetingVideoControlDisabledBackground) } ?: 0
    }

    internal val videoControlsEnabledColor by lazy {
        context?.let { ContextCompat.getColor(it, R.color.meetingVideoControlEnabledBackground) } ?: 0
    }

    internal val meetingVideoFullScreenDisabledColor by lazy {
        context?.let { ContextCompat.getColor(it, R.color.meetingVideoFullScreenDisabledColor) } ?: 0
    }

    /**
     * Auto-hide delay for the controls. The bot flow config gives seconds, falling back to the
     * meeting controls' delay (ControlsHideDelayProvider), and postDelayed needs milliseconds. It is lazy, so
     * the config is read once, on first use.
     */
    private val controlsHideDelayInMs by lazy {
        // For example, a config value of 4 seconds gives 4000 ms; a missing bot flow or field
        // falls through to ControlsHideDelayProvider.
        Config.getBotFlow()?.delayForHideControlsInSec?.let { it * 1000L } ?: ControlsHideDelayProvider()
    }

    /**
     * True while the controls are slid in. showVideoControls sets it and hideControlRunnable
     * clears it, and a tap on the primary video reads it to decide between hiding and showing the
     * controls.
     */
    internal var controlsVisible = false

    /**
     * Picture in picture state for video call.
     * When maximized, primary video surface should cover visible screen fully and PIP thumbnail
     * video surface should be hidden. Initially in Minimized state.
     * */
    private var pipState: PiPState by PipStateObserver(PiPState.Minimized, this)

    /**
     * State of visibility of video call controls (like mic, video on/off or camera switch) and
     * possibly other video controls.
     * */
    private var controlsState: VideoControlsState by VideoControlsObserver(VideoControlsState.Unset, this)

    /**
     * State of visibility of photo upload view
     * */
    private var photoUploadViewState: PhotoUploadViewState by PhotoUploadStateObserver(PhotoUploadViewState.Hidden, this)

    /**
     * Posted 3000 ms after a tooltip appears; showTooltipContainer removes any earlier post first,
     * so only the newest schedule fires.
     */
    private val hideTooltipRunnable = Runnable {
        hideTooltipContainer()
    }

    /**
     * Slides the controls off screen, and is run both from the delayed post and directly when the
     * user taps the video. It does nothing when the fragment is not visible or the activity is
     * finishing.
     */
    internal val hideControlRunnable = Runnable {
        if (isVisible) {
            if (activity == null || activity!!.isFinishing)
                return@Runnable

            // In hint mode (audio or video off), the hint text and the button row each move down
            // by the button row's height, and the container itself is not moved.
            if (isControlsHintEnabled()) {
                requireView().findViewById<TextView>(R.id.controlsContainerTextView)
                    .slideY(requireView().findViewById<LinearLayout>(R.id.controls).height.toFloat())
                requireView().findViewById<LinearLayout>(R.id.controls)
                    .slideY(requireView().findViewById<LinearLayout>(R.id.controls).height.toFloat())
                // The thumbnail follows the controls only while it is shown. For example, with a
                // 200 px row and a 16 px container top margin, it slides to 184.
                if (isPIPVisible()) {
                    requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(
                        requireView().findViewById<LinearLayout>(R.id.controls).height.toFloat()
                                - ((requireView().findViewById<LinearLayout>(R.id.controlsContainer).layoutParams as? ViewGroup.MarginLayoutParams)
                            ?.topMargin ?: 0)
                    )
                }
            } else {
                // Without the hint, the whole container drops by its own height.
                requireView().findViewById<LinearLayout>(R.id.controlsContainer)
                    .slideY(requireView().findViewById<LinearLayout>(R.id.controlsContainer).height.toFloat())

                if (isPIPVisible()) {
                    requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(
                        requireView().findViewById<LinearLayout>(R.id.controlsContainer).height.toFloat()
                                - ((requireView().findViewById<LinearLayout>(R.id.controlsContainer).layoutParams as? ViewGroup.MarginLayoutParams)
                            ?.topMargin ?: 0)
                    )
                }
            }

            // Lets the next primary-video tap or showVideoControls call slide the controls back
            // in.
            controlsVisible = false
        }
    }

    /**
     * Read from the arguments on every call; the result is null when the fragment has no arguments
     * or newInstance got null.
     */
    internal fun getMeetingInfo(): MeetingInfo? = arguments?.getParcelable(ARG_MEETING_INFO)

    /**
     * The close event is tracked only when the panel was actually shown. Hidden is assigned every
     * time, and ObservableProperty calls afterChange on each assignment, so the observer's Hidden
     * branch runs again even when the panel is already hidden.
     */
    internal fun hidePhotoUploadView() {
        if (photoUploadViewState == Shown) {
            SnowplowTracker.get().track(MeetingRoomPhotoViewClosed)
        }
        photoUploadViewState = Hidden
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same instance survives configuration changes; it is
        // created before onViewCreated attaches its observer.
        meetingViewModel = ViewModelProviders.of(this).get(MeetingViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_meeting, container, false)

        // Both loading spinners take the branding primary colour.
        view.findViewById<ProgressBar>(R.id.thumbnailVideoViewSpinner)
            .indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)

        view.findViewById<ProgressBar>(R.id.primaryVideoViewSpinner)
            .indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.noVideoTextView).typeface = appFont.regular
        requireView().findViewById<TextView>(R.id.noVideoTextView).text = Language.getString("no_video")
        requireView().findViewById<Button>(R.id.minimizeThumbnail).text = Language.getString("meeting_room_minimize")

        requireView().findViewById<CardView>(R.id.switchCameraBtn).setOnClickListener {
            // The tracked name is the camera being switched to: on the first tap the flag is true,
            // so "rear" is tracked and the flag becomes false.
            it.disableFor(3000)
            MeetingViewManager.get().switchCamera()
            if (!isFrontFacingCamera) {
                SnowplowTracker.get().track(MeetingRoomCameraSwitch("front-facing"))
            } else SnowplowTracker.get().track(MeetingRoomCameraSwitch("rear"))
            isFrontFacingCamera = !isFrontFacingCamera
        }

        requireView().findViewById<CardView>(R.id.toggleMuteBtn).setOnClickListener {
            // This runs before controlsState changes, so any slide it starts uses the previous
            // hint mode.
            showVideoControls()

            // A null result counts as enabled: it tracks the enable event and stores audioDisabled
            // as false.
            val isAudioEnabled = MeetingViewManager.get().toggleAudio()
            if (isAudioEnabled == false) {
                SnowplowTracker.get().track(MeetingRoomMicrophoneDisable)
            } else SnowplowTracker.get().track(MeetingRoomMicrophoneEnable)
            // The video flag is copied from the current state so that only the audio flag changes;
            // the assignment goes through the controls observer.
            controlsState = AudioVideoState(
                audioDisabled = isAudioEnabled == false,
                videoDisabled = (controlsState as? AudioVideoState)?.videoDisabled
            )
        }

        requireView().findViewById<CardView>(R.id.toggleVideoBtn).setOnClickListener {
            showVideoControls()

            val isVideoEnabled = MeetingViewManager.get().toggleVideo()
            if (isVideoEnabled == false) {
                SnowplowTracker.get().track(MeetingRoomCameraDisable)
            } else SnowplowTracker.get().track(MeetingRoomCameraEnable)
            // This mirrors the mute handler: only the video flag changes, and a null result is
            // stored as not disabled.
            controlsState = AudioVideoState(
                videoDisabled = isVideoEnabled == false,
                audioDisabled = (controlsState as? AudioVideoState)?.audioDisabled
            )
        }

        // PhotoUploadStateObserver replaces this listener while the upload panel is shown, and
        // restores it on hide by calling the same method.
        setPrimaryVideoViewClickListener()

        requireView().findViewById<CardView>(R.id.hangUpBtn).setOnClickListener(DeclineClickListener(this))
        requireView().findViewById<Button>(R.id.minimizeThumbnail).setOnClickListener { pipState = PiPState.Minimized }

        requireView().findViewById<CardView>(R.id.uploadPhotosButton).setOnClickListener {
            // The button toggles the panel; the assignment runs
            // PhotoUploadStateObserver.afterChange.
            photoUploadViewState = if (photoUploadViewState == Shown) Hidden else Shown
        }
        // The observer is tied to the view's lifecycle so that it stops with the view. LiveData
        // delivers the latest value again when a new view observes, so the last tooltip can
        // reappear after the view is recreated.
        meetingViewModel.imageUploadStatus.observe(viewLifecycleOwner, Observer {
            val shouldShow = it is Uploading
            // A new upload closes the picker panel so that progress shows in the tooltip instead.
            if (shouldShow) {
                hidePhotoUploadView()
            }

            // Maps the view model status onto the tooltip's own status type, keeping the same
            // file.
            val tooltipState: ImageUploadTooltipView.ImageUploadStatus = when (it) {
                is Uploading -> {
                    ImageUploadTooltipView.ImageUploadStatus.Uploading(it.file)
                }
                is Failed -> {
                    ImageUploadTooltipView.ImageUploadStatus.Failed((it.file))
                }
                is Complete -> {
                    ImageUploadTooltipView.ImageUploadStatus.Complete((it.file))
                }
            }
            showTooltipContainer()
            requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
                .set(tooltipState)

        })

        // The config can hide single buttons; with no config, all three stay as laid out.
        Config.getMeetingVideoControls()?.let { meetingVideoControls ->
            requireView().findViewById<CardView>(R.id.toggleMuteBtn).setVisibleElseGone(
                meetingVideoControls.toggleAudioEnabled
            )
            requireView().findViewById<CardView>(R.id.toggleVideoBtn).setVisibleElseGone(
                meetingVideoControls.toggleVideoEnabled
            )
            requireView().findViewById<CardView>(R.id.hangUpBtn).setVisibleElseGone(
                meetingVideoControls.hangupEnabled
            )
        }
        // Starts with audio and video on, so hint mode is off and isPIPVisible depends only on
        // pipState.
        controlsState = AudioVideoState(
            videoDisabled = false,
            audioDisabled = false,
        )
        // This assignment already runs the observer's Hidden branch, which calls showVideoControls
        // and setPrimaryVideoViewClickListener; the later call at the end of this block at least
        // restarts the hide timer.
        photoUploadViewState = Hidden
        pipState = PiPState.Minimized

        // The upload button is offered only when there is a screen URL, which is the same URL the
        // Shown branch needs to build the picker screen.
        if (Config.getMeetingVideoControls()?.imageUploadScreenUrl == null) {
            requireView().findViewById<CardView>(R.id.uploadPhotosButton).gone()
        } else {
            requireView().findViewById<CardView>(R.id.uploadPhotosButton).visible()
        }

        showVideoControls()

        requireView().findViewById<TextView>(R.id.videoTitle).typeface = appFont.bold
        requireView().findViewById<TextView>(R.id.videoSubtitle).typeface = appFont.regular
        requireView().findViewById<TextView>(R.id.controlsContainerTextView).typeface =
            appFont.regular
        requireView().findViewById<Button>(R.id.minimizeThumbnail).typeface = appFont.regular

        // Tapping the tooltip opens the upload panel and hides the tooltip.
        requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
            .setOnClickListener {
                photoUploadViewState = Shown
                hideTooltipContainer()
            }
    }

    /**
     * Shows the tooltip and cancels any pending hide. It schedules a hide after 3000 ms unless the
     * current status is Failed, so a failure tooltip stays until the user taps it or the video.
     */
    private fun showTooltipContainer() {
        if (requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container).visibility != View.VISIBLE)
            requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
                .visible()

        requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
            .fadeIn()

        requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
            .removeCallbacks(hideTooltipRunnable)

        if (meetingViewModel.imageUploadStatus.value !is Failed) {
            requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
                .postDelayed(hideTooltipRunnable, 3000)
        }
    }

    /**
     * This only fades the tooltip out; the primary-video tap test checks both visibility and full
     * alpha.
     */
    internal fun hideTooltipContainer() {
        requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container)
            .fadeOut()
    }

    /**
     * A tap is handled in priority order: a fully opaque visible tooltip is dismissed; otherwise
     * an open upload panel is closed; otherwise the controls toggle. A tooltip caught mid-fade,
     * with alpha below 1, falls through to the next case.
     */
    internal fun setPrimaryVideoViewClickListener() {
        requireView().findViewById<FrameLayout>(R.id.primaryVideoView).setOnClickListener {
            //If tooltip is displayed, tap should dismiss it
            if (requireView().findViewById<ImageUploadTooltipView>(R.id.tooltip_container).visibility == View.VISIBLE && requireView().findViewById<ImageUploadTooltipView>(
                    R.id.tooltip_container
                ).alpha == 1F
            ) {
                hideTooltipContainer()
            } else {
                if (photoUploadViewState == Shown) {
                    hidePhotoUploadView()
                    return@setOnClickListener
                } else if (controlsVisible) {
                    // Runs the hide at once and leaves the posted copy in place; when that copy
                    // later fires, it slides the controls down again from where they already are.
                    hideControlRunnable.run()
                } else {
                    showVideoControls()
                }
                return@setOnClickListener
            }
        }
    }

    /**
     * A thumbnail tap maximizes the picture-in-picture through the pipState delegate.
     */
    internal fun setThumbnailVideoViewClickListener() {
        requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).setOnClickListener {
            pipState = PiPState.Maximized
        }
    }

    /**
     * True when either flag is exactly true; Unset or null flags give false. For example,
     * AudioVideoState(audioDisabled = true, videoDisabled = null) gives true.
     */
    private fun isControlsHintEnabled(): Boolean =
        (controlsState as? AudioVideoState)?.let {
            it.videoDisabled == true || it.audioDisabled == true
        } ?: false

    /**
     * Requires videoDisabled to be exactly false, so null counts as hidden, as does a maximized
     * pipState.
     */
    internal fun isPIPVisible() =
        (controlsState as? AudioVideoState)?.let {
            it.videoDisabled == false && pipState != PiPState.Maximized
        } ?: false

    /**
     * A null flag or the Unset state counts as video on.
     */
    internal fun isVideoDisabled() =
        (controlsState as? AudioVideoState)?.let {
            it.videoDisabled == true
        } ?: false

    /**
     * Always cancels the pending hide and posts it again after the given delay, so each call
     * restarts the countdown. The slide-in runs only when the controls are hidden.
     */
    internal fun showVideoControls(delay: Long = controlsHideDelayInMs) {
        requireView().findViewById<LinearLayout>(R.id.controlsContainer)
            .removeCallbacks(hideControlRunnable)
        if (!controlsVisible) {
            if (isControlsHintEnabled()) {
                requireView().findViewById<TextView>(R.id.controlsContainerTextView)
                    .slideY(0f)
                requireView().findViewById<LinearLayout>(R.id.controls)
                    .slideY(0f)
                // In hint mode, the thumbnail rises by the hint text's height. For example, a 48
                // px text gives a translation of -48.
                if (isPIPVisible()) {
                    requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(
                        -requireView().findViewById<TextView>(R.id.controlsContainerTextView).height.toFloat()
                    )
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.controlsContainer)
                    .slideY(0f)
                if (isPIPVisible()) {
                    requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(
                        0f
                    )
                }
            }
            controlsVisible = true
        }

        requireView().findViewById<LinearLayout>(R.id.controlsContainer)?.postDelayed(
            hideControlRunnable,
            delay
        )
    }
    override fun onResume() {
        super.onResume()
        EventBus.get().register(this)

        // Notify ViewManager that the activity is resuming
        MeetingViewManager.get().activityResume()

        // Check for valid meeting ID:
        val meetingId = arguments?.getString(ARG_MEETING_ID)
        // With an ID, the manager is asked for the ongoing meeting; without one, it is told the ID
        // is missing.
        meetingId?.let {
            MeetingViewManager.get().getOngoingMeeting(it)
        } ?: kotlin.run {
            MeetingViewManager.get().missingMeetingId()
        }

        // Set the title and subtitle, based on metadata
        requireView().findViewById<TextView>(R.id.videoTitle).text = getMeetingInfo()?.videoTitle
        requireView().findViewById<TextView>(R.id.videoSubtitle).text =
            getMeetingInfo()?.videoSubtitle
    }

    override fun onPause() {
        super.onPause()
        EventBus.get().unregister(this)
        // While ImageUploadGlobalState reports that the user is picking an image for this meeting,
        // the manager is not paused, so leaving for the picker keeps the call state.
        if (isDuringPhotoImageUpload() == false) {
            MeetingViewManager.get().activityPause()
        }
    }

    private fun isDuringPhotoImageUpload() =
        getMeetingInfo()?.meetingId?.let {
            ImageUploadGlobalState.isUserPickingImage(it)
        } ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        } else {
            // Any host that does not implement Listener fails at attach time with a
            // RuntimeException.
            throw RuntimeException("$context must implement Listener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Handles only four states, and ignores the rest.
     */
    @Subscribe
    fun onStateEvent(event: StateEvent.State) {
        when (event) {
            StateEvent.State.SUCCESS -> {
                context?.let {
                    // Hands the two frames to the manager as the primary and thumbnail video
                    // containers. It needs a context, so it is skipped when the fragment is
                    // detached.
                    MeetingViewManager.get().createVideoController(
                        it,
                        requireView().findViewById<FrameLayout>(R.id.primaryVideoView),
                        requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView)
                    )
                }
            }
            StateEvent.State.ERROR -> displayError()
            StateEvent.State.MEETING_ENDED_ERROR -> showMeetingEndedAlert()
            StateEvent.State.FINISH_MEETING -> finishMeeting()
            else -> {
            }
        }
    }

    /**
     * Shows the general error alert only when the fragment is visible and the activity is alive.
     * The localized "error_messages" string is parsed as JSON; a missing GENERAL entry throws
     * JSONException, while a missing title or msg becomes an empty string. Confirming relaunches
     * the app.
     */
    private fun displayError() {
        if (isVisible) {
            if (activity == null || activity!!.isFinishing)
                return

            val languages = JSONObject(Language.getString("error_messages"))
            val languageObj = languages.getJSONObject(AlertUtil.ErrorType.GENERAL.value)

            AlertUtil.displayAlert(
                context,
                languageObj.optString("title"),
                languageObj.optString("msg"),
                Callback {
                    popToHome()
                })
        }
    }

    /**
     * Maps each meeting state to UI changes. Polling stops on Connected, ParticipantConnected and
     * Reconnected, and starts on ParticipantDisconnected and Disconnected. Disconnected also sends
     * the app logs.
     */
    @Subscribe
    fun onMeetingStateEvent(meetingState: MeetingState) {
        Log.d(TAG, meetingState.toString())
        when (meetingState) {
            is MeetingState.Connecting -> {
                // The connecting timeline event is posted only when the meeting ID is known.
                getMeetingInfo()?.meetingId?.let { meetingId ->
                    MeetingRoomTimelineAPI.createEvent(
                        meetingId,
                        MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_CONNECTING
                    )
                }

                requireView().findViewById<ProgressBar>(R.id.primaryVideoViewSpinner).visible()
                requireView().findViewById<ProgressBar>(R.id.thumbnailVideoViewSpinner).visible()
            }
            is MeetingState.Connected -> {
                stopPollingMeeting()
            }
            is MeetingState.ParticipantConnected -> {
                stopPollingMeeting()
                requireView().findViewById<ProgressBar>(R.id.primaryVideoViewSpinner).gone()
            }
            is MeetingState.ParticipantVideoSubscribed -> {
                requireView().findViewById<ProgressBar>(R.id.primaryVideoViewSpinner).gone()
                requireView().findViewById<ProgressBar>(R.id.thumbnailVideoViewSpinner).gone()
                // Title and subtitle appear only once the other participant's video is subscribed.
                showVideoElements()
                showVideo()
            }
            is MeetingState.PublisherVideoSubscribed -> {
                requireView().findViewById<ProgressBar>(R.id.thumbnailVideoViewSpinner).gone()
            }
            is MeetingState.ParticipantVideoUnsubscribed -> {
                hideVideo()
            }
            is MeetingState.ParticipantDisconnected -> {
                hideVideo()
                startPollingMeeting()
            }
            is MeetingState.Disconnected -> {
                startPollingMeeting()
                AppLogging.send()
            }
            is MeetingState.Reconnecting -> {
                hideVideo()
                requireView().findViewById<ProgressBar>(R.id.primaryVideoViewSpinner).visible()
            }
            is MeetingState.Reconnected -> {
                showVideo()
                requireView().findViewById<ProgressBar>(R.id.primaryVideoViewSpinner).gone()
                stopPollingMeeting()
            }
            is MeetingState.ConnectFailure -> {
                // Both a connect failure and an error lead to the retry dialog; each event builds
                // a new dialog.
                showReconnectAlert()
            }
            is MeetingState.Error -> {
                requireView().findViewById<ProgressBar>(R.id.thumbnailVideoViewSpinner).gone()
                showReconnectAlert()
            }
            is MeetingState.CameraNotAvailable -> {
                displayError()
            }
            is MeetingState.LocalParticipantNetworkQuality -> {
                RemoteLog.i(TAG, meetingState.qualityName)
            }
            else -> Unit
        }
    }

    private fun startPollingMeeting() {
        MeetingViewManager.get().startOngoingMeetingTimer()
    }

    private fun stopPollingMeeting() {
        MeetingViewManager.get().stopOngoingMeetingTimer()
    }

    private fun showVideoElements() {
        requireView().findViewById<TextView>(R.id.videoTitle).visible()
        requireView().findViewById<TextView>(R.id.videoSubtitle).visible()
    }

    /**
     * Both surfaces become visible and the no-video text is removed.
     */
    private fun showVideo() {
        requireView().findViewById<FrameLayout>(R.id.primaryVideoView).visible()
        requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).visible()
        requireView().findViewById<TextView>(R.id.noVideoTextView).gone()
    }

    private fun hideVideo() {
        requireView().findViewById<FrameLayout>(R.id.primaryVideoView).gone()
        // The thumbnail is made invisible rather than gone, so it keeps its layout space, while
        // the primary surface is removed and the no-video text takes its place.
        requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).invisible()
        requireView().findViewById<TextView>(R.id.noVideoTextView).visible()
    }

    /**
     * Like displayError, this needs a visible fragment and a live activity; confirming relaunches
     * the app.
     */
    private fun showMeetingEndedAlert() {
        if (isVisible) {
            if (activity == null || activity!!.isFinishing)
                return

            AlertUtil.displayAlert(
                context,
                Language.getString("meeting_ended_title"),
                Language.getString("meeting_ended_info"),
                Callback {
                    popToHome()
                })
        }
    }

    private fun popToHome() {
        AppManager.get().relaunch()
    }

    /**
     * Shown whenever the activity is alive, with no isVisible check. Try again calls
     * ReconnectClickListener; cancel stops the meeting and relaunches the app.
     */
    private fun showReconnectAlert() {
        if (activity == null || activity!!.isFinishing)
            return

        android.app.AlertDialog.Builder(context)
            .setTitle(Language.getString("stream_error_title"))
            .setMessage(Language.getString("stream_error_msg"))
            .setPositiveButton(Language.getString("try_again"), ReconnectClickListener)
            .setNegativeButton(Language.getString("cancel")) { _, _ ->
                MeetingViewManager.get().stopMeeting()
                AppManager.get().relaunch()
            }
            .show()
    }

    /**
     * Clears the shared upload state here as well as in finishMeeting, so it is cleared even when
     * the meeting is not finished through the listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        ImageUploadGlobalState.delete()
    }

    /**
     * Cancels the pending controls hide, clears the upload state and stops polling before telling
     * the host. requireView throws if the view is already gone.
     */
    internal fun finishMeeting() {
        if (requireView().findViewById<LinearLayout>(R.id.controlsContainer) != null)
            requireView().findViewById<LinearLayout>(R.id.controlsContainer)
                .removeCallbacks(hideControlRunnable)

        ImageUploadGlobalState.delete()
        MeetingViewManager.get().stopOngoingMeetingTimer()

        listener?.onFinishMeeting()
    }

    companion object {
        @JvmStatic
        fun newInstance(meetingId: String, meetingInfo: MeetingInfo?): MeetingFragment =
            MeetingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MEETING_ID, meetingId)
                    putParcelable(ARG_MEETING_INFO, meetingInfo)
                }
            }
    }

    /**
     * Driven through photoUploadViewState; PhotoUploadStateObserver acts on each assignment.
     */
    sealed class PhotoUploadViewState {
        object Shown : PhotoUploadViewState()
        object Hidden : PhotoUploadViewState()
    }

    /**
     * Minimized is the initial value, and the thumbnail tap switches to Maximized.
     */
    sealed class PiPState {
        object Maximized : PiPState()
        object Minimized : PiPState()
    }

    /**
     * Unset holds only until onViewCreated stores an AudioVideoState. Null flags in
     * AudioVideoState count as not disabled for the hint and video checks, while isPIPVisible
     * treats a null video flag as hidden.
     */
    sealed class VideoControlsState {
        object Unset : VideoControlsState()
        data class AudioVideoState(
            val audioDisabled: Boolean? = null,
            val videoDisabled: Boolean? = null
        ) : VideoControlsState()
    }
}
