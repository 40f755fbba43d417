/*
 * Runs the patient's side of a video meeting, with a photo upload panel that can slide over the
 * video. onViewCreated inflates the video layout, binds the views and registers LiveData observers
 * on FlexMeetingRoomViewModel. From then on, the view model's publisher, subscriber, call, meeting
 * and upload states drive the UI. The mic and camera buttons ask the view model to toggle
 * publishing, and the returned results are stored in isMicEnabled and isCameraEnabled. Those two
 * flags then decide the controls message, the button styling and where the publisher thumbnail
 * slides. The Disconnected meeting state, a completed call and the meeting-ended alert each lead
 * to finishMeeting, which navigates on at most once.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.gson.JsonObject
import com.opentok.android.BaseVideoRenderer
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.caldevio.android.R
import se.caldevio.android.kotlin.applogging.AppLogging
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.extension.applyBottomNavigationInsetToViewAsMargin
import se.caldevio.android.kotlin.extension.defineAccessibilityRoleAsButton
import se.caldevio.android.kotlin.extension.disableFor
import se.caldevio.android.kotlin.extension.fadeIn
import se.caldevio.android.kotlin.extension.fadeOut
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.invisible
import se.caldevio.android.kotlin.extension.setCompatAccessibilityHeading
import se.caldevio.android.kotlin.extension.setVisibleElseGone
import se.caldevio.android.kotlin.extension.slideY
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.FragmentParamsNotInitializedException
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexMeetingRoomNode
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.meeting.VideoMeetingService
import se.caldevio.android.kotlin.meeting.api.MeetingRoomTimelineAPI
import se.caldevio.android.kotlin.meeting.event.MeetingState
import se.caldevio.android.kotlin.meeting.event.toTimelineEvent
import se.caldevio.android.kotlin.meeting.ui.ImageUploadTooltipView
import se.caldevio.android.kotlin.screen.ui.accessibility.isTalkBackOn
import se.caldevio.android.kotlin.screen.ui.fragment.ImagePickerListener
import se.caldevio.android.kotlin.screen.ui.fragment.ImageUploadListener
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.tracker.CoreFunnelMeetingComplete
import se.caldevio.android.kotlin.tracker.MeetingRoomCallEnd
import se.caldevio.android.kotlin.tracker.MeetingRoomCameraDisable
import se.caldevio.android.kotlin.tracker.MeetingRoomCameraEnable
import se.caldevio.android.kotlin.tracker.MeetingRoomCameraSwitch
import se.caldevio.android.kotlin.tracker.MeetingRoomMicrophoneDisable
import se.caldevio.android.kotlin.tracker.MeetingRoomMicrophoneEnable
import se.caldevio.android.kotlin.tracker.MeetingRoomPhotoViewClosed
import se.caldevio.android.kotlin.tracker.MeetingRoomPhotoViewOpened
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.AlertUtil
import se.caldevio.android.kotlin.util.DpUtil

/** Renders the meeting room screen. Handles both video calls and collecting image uploads. */
@Suppress("TooManyFunctions")
class FlexMeetingRoomFragment : ScreenFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is passed to the ScreenFragment base, which inflates it; the video part is a
        // ViewStub that is inflated later in initialize.
        RemoteLog.i(TAG, "onCreateView")
        return super.onCreateView(inflater, container, R.layout.fragment_meeting_room)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        RemoteLog.i(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // The secure flag is set on the activity window before any video is shown, so screenshots
        // and non-secure displays never capture the call.
        preventScreenshotTaking()
        initialize(view)
    }

    override fun onResume() {
        super.onResume()
        // The meeting-state observer is attached here rather than in onViewCreated, because
        // onPause removes it; re-adding it on each resume keeps exactly one observer registered.
        onResumeVideoMode()
    }

    override fun onPause() {
        super.onPause()
        // This pairs with onResumeVideoMode: the observer is removed on every pause so that the
        // next resume does not add a second one.
        meetingRoomViewModel.videoMeetingState.removeObservers(viewLifecycleOwner)
        // Opening the image picker pauses this fragment, but the call is meant to keep running. So
        // the action bar and the video pause are skipped while the view model reports the picker
        // as started.
        if (!meetingRoomViewModel.isImagePickerStarted()) {
            flexViewModel?.showActionBar()
            meetingRoomViewModel.onVideoPaused()
        }
        // When the activity itself is finishing, the session is dropped at pause time instead of
        // waiting for onDestroy.
        if (activity?.isFinishing == true) {
            meetingRoomViewModel.disconnectSession()
        }
    }

    /**
     * Returning true consumes the back press: it only hides the call controls and never leaves the
     * meeting.
     */
    override fun onBackPressed(): Boolean {
        hideVideoControls()
        return true
    }

    override fun onDestroy() {
        // The service is stopped and the session disconnected before super.onDestroy. Both calls
        // also occur on the normal finish path, so this teardown runs whether or not the meeting
        // ended cleanly.
        stopVideoMeetingForegroundService()
        meetingRoomViewModel.disconnectSession()
        super.onDestroy()
        ImageUploadGlobalState.delete()
    }

    override fun onNewNode(node: FlexNode) {
        super.onNewNode(node)

        // Any node that is not a meeting room is logged and ignored, and the current meeting data
        // is left unchanged.
        if (node !is FlexMeetingRoomNode) {
            RemoteLog.e(TAG, "Unwind action targets a node that has a different type")
            return
        }

        meetingRoomViewModel.updateData(
            node.meetingId,
            node.postMeetingNavigation,
            node.meetingRoomPollInterval,
            node.videoControlsConfig,
            node.photoUploadScreenEndpoint
        )

        // Button visibility is re-read from the node's video controls config before the node's
        // screen call is passed to the view model.
        updateVideoControls()
        meetingRoomViewModel.onChange(node.screenCall)
    }

    private fun preventScreenshotTaking() {
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    private fun initialize(view: View) {
        val videoViewStub = view.findViewById<ViewStub>(R.id.videoView)
        // The inflate listener is set before inflate() so that initViews receives the inflated
        // view and all lateinit fields are bound. The observers registered below touch these
        // fields, so they must be registered after this point.
        videoViewStub.setOnInflateListener { _, inflatedView -> initViews(inflatedView) }
        videoViewStub.inflate()
        observePublisherAndSubscriberStates()
        observeVideoCallState()
        observeVideoMeetingInfo()
        observeImageUploadStatus()
        observeImageUploadViewState()
        // The foreground service is started once per view creation; it is stopped again in
        // finishMeeting and onDestroy.
        startVideoMeetingForegroundService()
    }

    private fun initViews(view: View) {
        controlsMessageTextView = view.findViewById(R.id.controlsMessageTextView)
        controls = view.findViewById(R.id.controls)
        controlsContainer = view.findViewById(R.id.controlsContainer)
        publisherContainerView = view.findViewById(R.id.publisherContainer)
        toggleMuteBtn = view.findViewById(R.id.toggleMuteBtn)
        toggleMuteBtn.defineAccessibilityRoleAsButton()
        // The initial accessibility descriptions name the action each button will perform,
        // matching the default state in which mic and camera are on and the front camera is
        // active.
        toggleMuteBtn.contentDescription = language.getString("meeting_room_microphone_off")
        toggleMuteImg = view.findViewById(R.id.toggleMuteImg)
        toggleVideoBtn = view.findViewById(R.id.toggleVideoBtn)
        toggleVideoBtn.defineAccessibilityRoleAsButton()
        toggleVideoBtn.contentDescription = language.getString("meeting_room_camera_off")
        toggleVideoImg = view.findViewById(R.id.toggleVideoImg)
        tooltipContainer = view.findViewById(R.id.tooltip_container)
        noVideoTextView = view.findViewById(R.id.noVideoTextView)
        videoTitle = view.findViewById(R.id.videoTitle)
        videoSubtitle = view.findViewById(R.id.videoSubtitle)
        minimizeThumbnail = view.findViewById(R.id.minimizeThumbnail)
        switchCameraBtn = view.findViewById(R.id.switchCameraBtn)
        switchCameraBtn.defineAccessibilityRoleAsButton()
        switchCameraBtn.contentDescription = language.getString("meeting_room_camera_switch_to_back")
        hangUpBtn = view.findViewById(R.id.hangUpBtn)
        hangUpBtn.defineAccessibilityRoleAsButton()
        hangUpBtn.contentDescription = language.getString("icon32_phone_hangup")
        subscriberContainerView = view.findViewById(R.id.subscriberContainer)
        uploadPhotosButton = view.findViewById(R.id.uploadPhotosButton)
        uploadImageContainer = view.findViewById(R.id.upload_image_container)
        uploadPhotoHeader = view.findViewById(R.id.upload_photo_header)
        uploadPhotoHeaderTitle = view.findViewById(R.id.upload_photo_header_title)
        uploadPhotoHeaderClose = view.findViewById(R.id.upload_photo_header_close)
        publisherViewSpinner = view.findViewById(R.id.publisherViewSpinner)
        subscriberViewSpinner = view.findViewById(R.id.subscriberViewSpinner)
        subscriberSpeakingIndicator = view.findViewById(R.id.subscriberSpeakingIndicator)
        subscriberSpeakingIndicatorContainer =
            view.findViewById(R.id.subscriberSpeakingIndicatorContainer)
        // clipToOutline makes the speaking indicator's container clip its child, so the indicator
        // bar growing inside it cannot draw past the container's shape.
        subscriberSpeakingIndicatorContainer.clipToOutline = true
        publisherSpeakingIndicator = view.findViewById(R.id.publisherSpeakingIndicator)
        publisherSpeakingIndicatorContainer =
            view.findViewById(R.id.publisherSpeakingIndicatorContainer)
        publisherSpeakingIndicatorContainer.clipToOutline = true
        // These run after every field is bound. With both flags still true, they paint the enabled
        // button styles, show the publisher and slide the controls in, because controlsVisible
        // starts false.
        adjustInsets()
        updateMicUI()
        updateCameraUI()
        showVideoControls()
        initTypeface()
        initClickListeners()
    }

    private fun adjustInsets() {
        // Insets are requested again and then applied as a bottom margin, so the controls and the
        // publisher thumbnail sit above the system navigation bar.
        controlsContainer.requestApplyInsets()
        controlsContainer.applyBottomNavigationInsetToViewAsMargin()
        publisherContainerView.requestApplyInsets()
        publisherContainerView.applyBottomNavigationInsetToViewAsMargin()
    }

    private fun initTypeface() {
        noVideoTextView.typeface = appFont.regular
        noVideoTextView.text = language.getString("no_video")
        videoTitle.typeface = appFont.bold
        videoSubtitle.typeface = appFont.regular
        controlsMessageTextView.typeface = appFont.regular
        minimizeThumbnail.typeface = appFont.regular
    }

    private fun initClickListeners() {
        // Tapping the upload status tooltip opens the upload panel and dismisses the tooltip.
        tooltipContainer.setOnClickListener {
            meetingRoomViewModel.setImageUploadViewState(ImageUploadViewState.Shown)
            hideTooltipContainer()
        }
        switchCameraBtn.setOnClickListener { onSwitchCameraButtonClick() }
        toggleMuteBtn.setOnClickListener { onToggleMuteButtonClick() }
        toggleVideoBtn.setOnClickListener { onToggleVideoButtonClick() }
        setPrimaryVideoViewClickListener()
        hangUpBtn.setOnClickListener { onHangUpButtonClick() }
    }

    /**
     * With both mic and camera on, the message is hidden. Otherwise the text names whichever is
     * off: a muted mic with the camera on gives "meeting_room_microphone_muted", and both off
     * gives the combined text.
     */
    private fun updateControlsMessage() {
        if (isMicEnabled && isCameraEnabled) {
            controlsMessageTextView.fadeOut()
            return
        }

        controlsMessageTextView.text = when {
            isMicEnabled -> language.getString("meeting_room_video_disabled")
            isCameraEnabled -> language.getString("meeting_room_microphone_muted")
            else -> language.getString("meeting_room_video_audio_disabled")
        }
        controlsMessageTextView.fadeIn()
    }

    private fun movePublisherView() {
        // With both on, the publisher returns to its resting position. With only the camera on, it
        // moves up by the message's height so it is not covered. With the camera off nothing
        // moves, since updateCameraUI hides the publisher anyway.
        if (isMicEnabled && isCameraEnabled) {
            slidePublisherView(yValue = 0f)
        } else if (isCameraEnabled) {
            slidePublisherView(yValue = -controlsMessageTextView.height.toFloat())
        }
    }

    private fun slidePublisherView(yValue: Float) {
        // The publisher view and its speaking indicator always move together so the indicator
        // stays beside the thumbnail.
        publisherContainerView.slideY(yValue)
        publisherSpeakingIndicatorContainer.slideY(yValue)
    }

    private fun setMicEnabled(isEnabled: Boolean) {
        // The flag is stored first because the message, the publisher position and the button
        // styling all read it.
        isMicEnabled = isEnabled
        updateControlsMessage()
        movePublisherView()
        updateMicUI()
    }

    private fun setCameraEnabled(isEnabled: Boolean) {
        // movePublisherView runs before updateCameraUI. The publisher's offset is therefore set
        // while it may still be visible, and only afterwards is it shown or hidden.
        isCameraEnabled = isEnabled
        updateControlsMessage()
        movePublisherView()
        updateCameraUI()
    }

    private fun updateMicUI() {
        // The card colour and icon are both chosen from isMicEnabled; the colours come from the
        // lazy fields, which fall back to 0 when there is no context.
        toggleMuteBtn.setCardBackgroundColor(
            if (isMicEnabled) {
                controlsEnabledColor
            } else {
                controlsDisabledColor
            }
        )

        toggleMuteImg.setImageResource(
            if (isMicEnabled) {
                R.drawable.ic_microphone
            } else {
                R.drawable.ic_microphone_muted
            }
        )
    }

    private fun updateCameraUI() {
        toggleVideoBtn.setCardBackgroundColor(
            if (isCameraEnabled) {
                controlsEnabledColor
            } else {
                controlsDisabledColor
            }
        )

        toggleVideoImg.setImageResource(
            if (isCameraEnabled) {
                R.drawable.ic_video_call
            } else {
                R.drawable.ic_video_call_disabled
            }
        )
        // The camera button also owns publisher visibility, because a disabled camera leaves
        // nothing to show in the thumbnail.
        updatePublisherContainerVisibility()
    }

    private fun updatePublisherContainerVisibility() {
        if (isCameraEnabled) {
            publisherContainerView.visible()
            publisherSpeakingIndicatorContainer.visible()
        } else {
            publisherContainerView.gone()
            publisherSpeakingIndicatorContainer.gone()
        }
    }

    private fun showVideoControls() {
        // The controlsVisible guard makes repeated calls harmless, for example from each toggle
        // click and from the Hidden upload state.
        if (!controlsVisible) {
            // While the hint message is shown, the message and the button row move as separate
            // views and the publisher is lifted by the message's height. Otherwise the whole
            // container moves and the publisher returns to 0.
            if (isControlsHintEnabled()) {
                controlsMessageTextView.slideY(0f)
                controls.slideY(0f)
                if (isCameraEnabled) {
                    slidePublisherView(yValue = -controlsMessageTextView.height.toFloat())
                }
            } else {
                controlsContainer.slideY(0f)
                if (isCameraEnabled) {
                    slidePublisherView(0f)
                }
            }
            controlsVisible = true
        }
    }

    private fun onHangUpButtonClick() {
        RemoteLog.i(TAG, "Patient clicked to hang up")
        // A confirmation dialog is shown only when the fragment still has a context; without one
        // the tap does nothing.
        context?.let {
            AlertDialog.Builder(it)
                .setTitle(language.getString("meeting_room_hangup_confirmation_title"))
                .setMessage(language.getString("meeting_room_hangup_confirmation_message"))
                .setPositiveButton(
                    language.getString("meeting_room_hangup_confirmation_confirm")
                ) { dialog, _ ->
                    onHangUpConfirmation(dialog)
                }
                .setNegativeButton(
                    language.getString("meeting_room_hangup_confirmation_cancel")
                ) { dialog, _ ->
                    onHangUpCancel(dialog)
                }.show()
        }
    }

    private fun onHangUpConfirmation(dialog: DialogInterface) {
        RemoteLog.i(TAG, "Patient confirmed hanging up")
        // The timeline event is sent before hangUpVideoCall, so the hang-up is recorded even if
        // hanging up changes the call state right away.
        meetingRoomViewModel.sendTimelineEvent(
            type = MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_CALL_HUNG_UP
        )
        meetingRoomViewModel.hangUpVideoCall()
        SnowplowTracker.get().track(MeetingRoomCallEnd)
        dialog.cancel()
    }

    private fun onHangUpCancel(dialog: DialogInterface) {
        RemoteLog.i(TAG, "Patient cancelled hanging up")
        dialog.cancel()
    }

    private fun onToggleVideoButtonClick() {
        RemoteLog.i(TAG, "Patient clicked video toggle button")
        // The controls are shown first so that the user sees the button change state.
        showVideoControls()
        // toggleVideo returns whether video is published after the toggle. That single value
        // drives the timeline event, the tracking event, the local camera flag and the
        // accessibility text.
        val isVideoPublished = meetingRoomViewModel.toggleVideo()
        meetingRoomViewModel.sendTimelineEvent(
            type = if (!isVideoPublished) {
                MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_CAMERA_DISABLED
            } else {
                MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_CAMERA_ENABLED
            }
        )
        SnowplowTracker.get().track(if (!isVideoPublished) {
                MeetingRoomCameraDisable
            } else {
                MeetingRoomCameraEnable
            }
        )
        setCameraEnabled(isVideoPublished)
        // The description names the next action: after disabling the camera, the button reads
        // "meeting_room_camera_on".
        toggleVideoBtn.contentDescription = language.getString(
            if (!isVideoPublished) "meeting_room_camera_on" else "meeting_room_camera_off"
        )
    }

    private fun onToggleMuteButtonClick() {
        RemoteLog.i(TAG, "Patient clicked mic toggle button")
        showVideoControls()
        // toggleAudio returns whether audio is published after the toggle; false leads to the
        // muted event, the disabled tracking event and the muted UI.
        val isAudioPublished = meetingRoomViewModel.toggleAudio()
        meetingRoomViewModel.sendTimelineEvent(
            type = if (!isAudioPublished) {
                MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_MIC_MUTED
            } else {
                MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_MIC_UNMUTED
            }
        )
        SnowplowTracker.get().track(if (!isAudioPublished) {
                MeetingRoomMicrophoneDisable
            } else {
                MeetingRoomMicrophoneEnable
            }
        )
        setMicEnabled(isAudioPublished)
        toggleMuteBtn.contentDescription = language.getString(
            if (!isAudioPublished) "meeting_room_microphone_on" else "meeting_room_microphone_off"
        )
    }

    private fun onSwitchCameraButtonClick() {
        RemoteLog.i(TAG, "Patient clicked switch camera button")
        // The button is disabled for the span given by 3000 so that a burst of taps cannot queue
        // several camera cycles.
        switchCameraBtn.disableFor(3000)
        meetingRoomViewModel.cycleCamera()
        // Names the camera that is active after the switch
        val camera = if (!isFrontFacingCamera) {
            "front-facing"
        } else {
            "rear"
        }

        // The same camera name goes to the timeline event's extra info and to the tracking event.
        meetingRoomViewModel.sendTimelineEvent(
            type = MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_SWITCH_CAMERA,
            extraInfo = camera
        )
        SnowplowTracker.get().track(MeetingRoomCameraSwitch(camera))
        // The flag is flipped only after the name was derived from its old value. Starting from
        // true, the first switch reports "rear" and leaves the flag false.
        isFrontFacingCamera = !isFrontFacingCamera
        // After switching to the front camera the button offers the back camera, and the other way
        // round.
        switchCameraBtn.contentDescription = language.getString(
            if (camera == "front-facing") {
                "meeting_room_camera_switch_to_back"
            } else {
                "meeting_room_camera_switch_to_front"
            }
        )
    }

    private fun updateVideoControls() {
        val videoControlsConfig = meetingRoomViewModel.videoControlsConfig
        // Each button is shown or removed according to the node's config; onMeetingConnected
        // applies the same config again once connected.
        toggleMuteBtn.setVisibleElseGone(videoControlsConfig.toggleAudioEnabled)
        toggleVideoBtn.setVisibleElseGone(videoControlsConfig.toggleVideoEnabled)
        hangUpBtn.setVisibleElseGone(videoControlsConfig.hangupEnabled)
    }

    private fun setPrimaryVideoViewClickListener() {
        subscriberContainerView.setOnClickListener {
            // Taps are handled in priority order. A fully opaque tooltip is dismissed first, while
            // a tooltip in mid-fade does not count. Next, an open upload panel is closed. Only
            // then do the controls toggle.
            if (tooltipContainer.isVisible && tooltipContainer.alpha == 1f) {
                hideTooltipContainer()
                return@setOnClickListener
            }
            if (meetingRoomViewModel.imageUploadViewState.value ==
                ImageUploadViewState.Shown) {
                hidePhotoUploadView()
                return@setOnClickListener
            }
            if (controlsVisible) {
                hideVideoControls()
            } else {
                showVideoControls()
            }
        }
    }

    private fun hideVideoControls() {
        context?.let { ctx ->
            if (!isTalkBackOn(ctx) && isVisible && activity?.isFinishing == false) {
                if (isControlsHintEnabled()) {
                    // The message and the controls move down by the controls' height.
                    controlsMessageTextView.slideY(controls.height.toFloat())
                    controls.slideY(controls.height.toFloat())
                    if (isCameraEnabled) {
                        // The offset cancels the container's top margin. For example, controls 200
                        // px tall with a 40 px top margin move the publisher down by 160 px.
                        val offset = controls.height -
                            ((controlsContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                        slidePublisherView(yValue = offset.toFloat())
                    }
                } else {
                    // Without the hint, the whole container moves down by its own height, and the
                    // publisher follows, less the same top margin.
                    controlsContainer.slideY(controlsContainer.height.toFloat())
                    if (isCameraEnabled) {
                        val offset = controlsContainer.height -
                            ((controlsContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                        slidePublisherView(yValue = offset.toFloat())
                    }
                }
                // The flag is cleared only when the hide actually ran, so a skipped hide leaves
                // showVideoControls as a no-op.
                controlsVisible = false
            }
        }
    }

    private fun hideTooltipContainer() {
        tooltipContainer.fadeOut()
    }

    private fun hidePhotoUploadView(isUserTriggered: Boolean = false) {
        // Only user-triggered calls, which come from the header's close button, send a tracking
        // event; the event type depends on the current view state. Every call ends in the Hidden
        // state.
        if (isUserTriggered) {
            if (meetingRoomViewModel.imageUploadViewState.value ==
                ImageUploadViewState.Hidden) {
                SnowplowTracker.get().track(MeetingRoomPhotoViewOpened)
            } else {
                SnowplowTracker.get().track(MeetingRoomPhotoViewClosed)
            }
        }
        meetingRoomViewModel.setImageUploadViewState(ImageUploadViewState.Hidden)
    }

    /**
     * True whenever mic or camera is off, which is exactly when updateControlsMessage shows the
     * message text.
     */
    private fun isControlsHintEnabled(): Boolean = !isMicEnabled || !isCameraEnabled

    private fun hideVideo() {
        // The subscriber view is removed from the layout. The publisher is made invisible rather
        // than gone, so it keeps its layout space while the "no video" text is shown.
        subscriberContainerView.gone()
        publisherContainerView.invisible()
        noVideoTextView.visible()
    }

    private fun showMeetingEndedAlert() {
        // The alert is shown only when the fragment is visible and the activity is not finishing.
        // When dismissed, its callback runs finishMeeting.
        if (isVisible && activity?.isFinishing == false) {
            AlertUtil.displayAlert(
                context,
                language.getString("meeting_ended_title"),
                language.getString("meeting_ended_info")
            ) {
                finishMeeting()
            }
        }
    }

    private fun finishMeeting() {
        RemoteLog.i(TAG, "Finishing meeting")
        AppLogging.send()
        SnowplowTracker.get().track(CoreFunnelMeetingComplete)
        ImageUploadGlobalState.delete()
        stopVideoMeetingForegroundService()
        hideReconnectingDialog()
        // finishMeeting can be reached from the Disconnected state, from call completion and from
        // the alert. This flag lets only the first call navigate to the post-meeting destination,
        // while the cleanup steps run on every call.
        if (!isNavigatingToPostMeeting) {
            meetingRoomViewModel.postMeetingNavigation?.let {
                isNavigatingToPostMeeting = true
                navigate(it)
            }
        }
        // Polling stops on every call, including when there is no post-meeting navigation.
        meetingRoomViewModel.stopPollingMeetingState()
    }

    private fun observePublisherAndSubscriberStates() {
        meetingRoomViewModel.isPublisherActive.observe(viewLifecycleOwner) { active ->
            if (active) {
                publisherContainerView.addView(meetingRoomViewModel.publisherView)
                publisherSpeakingIndicatorContainer.visible()
            } else {
                publisherContainerView.removeView(meetingRoomViewModel.publisherView)
                publisherSpeakingIndicatorContainer.gone()
            }
        }

        meetingRoomViewModel.isSubscriberActive.observe(viewLifecycleOwner) { active ->
            if (active) {
                // The subscriber view is attached and detached in the same way, inside the primary
                // container.
                subscriberContainerView.addView(meetingRoomViewModel.subscriberView)
            } else {
                subscriberContainerView.removeView(meetingRoomViewModel.subscriberView)
            }
        }
    }

    private fun observeVideoMeetingInfo() {
        meetingRoomViewModel.videoMeetingInfo.observe(viewLifecycleOwner) { info ->
            info?.let {
                videoTitle.text = it.title
                videoTitle.setCompatAccessibilityHeading(true)
                videoSubtitle.text = it.subtitle
                videoTitle.visible()
                videoSubtitle.visible()
            }
        }
    }

    private fun observeVideoCallState() {
        meetingRoomViewModel.videoCallState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is VideoCallState.Error -> showMeetingEndedAlert()
                is VideoCallState.Completed -> onVideoCallCompleted()
                is VideoCallState.Idle,
                is VideoCallState.Loading,
                is VideoCallState.DuringVideoCall -> Unit
            }
        }
    }

    private fun onVideoCallCompleted() {
        RemoteLog.i(TAG, "Video call is completed")
        // The session is disconnected and both containers are emptied before finishMeeting, so no
        // video views stay attached after the call.
        meetingRoomViewModel.disconnectSession()
        subscriberContainerView.removeAllViews()
        publisherContainerView.removeAllViews()
        finishMeeting()
    }

    private fun observeImageUploadViewState() {
        meetingRoomViewModel.imageUploadViewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ImageUploadViewState.Enabled -> {
                    uploadPhotosButton.visible()
                    uploadPhotosButton.defineAccessibilityRoleAsButton()
                    uploadPhotosButton.contentDescription = language.getString("meeting_room_photo_upload_add_photo")
                    uploadPhotosButton.setOnClickListener {
                        meetingRoomViewModel.toggleImageUploadViewVisibility()
                    }
                }
                is ImageUploadViewState.Hidden -> {
                    // Hidden moves the panel down by its own height, puts the publisher back at 0
                    // and shows the controls. It also restores the default tap handling, which
                    // Shown had replaced with a close-panel listener.
                    uploadImageContainer.slideY(uploadImageContainer.height.toFloat())
                    slidePublisherView(0f)
                    showVideoControls()
                    setPrimaryVideoViewClickListener()
                }
                is ImageUploadViewState.Shown -> {
                    initImageUploadViewStateShown()
                }
            }
        }
    }

    private fun observeImageUploadStatus() {
        meetingRoomViewModel.imageUploadStatus.observe(viewLifecycleOwner) { status ->
            if (status is ImageUploadStatus.Uploading) {
                hidePhotoUploadView()
            }
            // Every status shows the tooltip again. Removing the pending hide before posting a new
            // one restarts the 3000 delay, so each new status stays on screen for the full span.
            if (!tooltipContainer.isVisible) {
                tooltipContainer.visible()
            }
            tooltipContainer.fadeIn()
            tooltipContainer.removeCallbacks(hideTooltipRunnable)
            tooltipContainer.postDelayed(hideTooltipRunnable, 3000)
            // The view model's status is mapped one-to-one onto the tooltip's own status type,
            // carrying the same file.
            tooltipContainer.set(
                when (status) {
                    is ImageUploadStatus.Uploading -> ImageUploadTooltipView.ImageUploadStatus.Uploading(status.file)
                    is ImageUploadStatus.Failed -> ImageUploadTooltipView.ImageUploadStatus.Failed(status.file)
                    is ImageUploadStatus.Complete -> ImageUploadTooltipView.ImageUploadStatus.Complete(status.file)
                }
            )
        }
    }

    private fun initImageUploadViewStateShown() {
        // The child screen is loaded only once; later openings reuse it, because the load commits
        // and executes its transaction at once.
        if (childFragmentManager.findFragmentById(R.id.upload_photo_screen) == null) {
            loadUploadPhotoScreenFragment()
        }
        uploadImageContainer.slideY(0f)
        if (isCameraEnabled) {
            // This is where the publisher sits while the panel is open. For example, a 600 px
            // panel with a 24 px top margin and a 180 px controls container gives -600 - 24 + 180
            // = -444 px.
            val middlePoint = (
                -uploadImageContainer.height -
                ((uploadImageContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                controlsContainer.height
            )
            slidePublisherView(yValue = middlePoint.toFloat())
        }
        // While the panel is open, any tap on the main video closes it instead of toggling the
        // controls.
        subscriberContainerView.setOnClickListener {
            hidePhotoUploadView()
        }
        hideTooltipContainer()
        SnowplowTracker.get().track(MeetingRoomPhotoViewOpened)
    }

    private fun loadUploadPhotoScreenFragment() {
        // Nothing is loaded when the node gives no upload endpoint, but the header is still styled
        // below.
        meetingRoomViewModel.photoUploadScreenEndpoint?.let { screenEndpoint ->
            val body = JsonObject().apply {
                // The child screen is fetched with a POST whose JSON body holds only the meeting
                // id.
                addProperty("meeting_id", meetingRoomViewModel.meetingId)
            }
            val screen = FlexFragmentData.Screen(
                call = FlexHttpCall(
                    url = screenEndpoint,
                    method = BaseHttpCall.Method.POST,
                    body = body
                )
            )
            val flexFragment = ScreenFragment.create(screen)
            // The picker callbacks are forwarded to this fragment so that local video can be
            // paused while the picker is open.
            flexFragment.imagePickerListener = object : ImagePickerListener {
                override fun onImagePickerStarted() {
                    this@FlexMeetingRoomFragment.onImagePickerStarted()
                }

                override fun onImagePickerEnded() {
                    this@FlexMeetingRoomFragment.onImagePickerEnded()
                }
            }
            // Each upload callback becomes a status in the view model, which
            // observeImageUploadStatus turns into a tooltip.
            flexFragment.imageUploadListener = object : ImageUploadListener {
                override fun onUploading(file: File) {
                    meetingRoomViewModel.setImageUploadStatus(
                        ImageUploadStatus.Uploading(file)
                    )
                }

                override fun onFailed(file: File) {
                    meetingRoomViewModel.setImageUploadStatus(
                        ImageUploadStatus.Failed(file)
                    )
                }

                override fun onComplete(file: File) {
                    meetingRoomViewModel.setImageUploadStatus(
                        ImageUploadStatus.Complete(file)
                    )
                }
            }
            // commitAllowingStateLoss lets the add happen even after state was saved, and
            // executePendingTransactions attaches the child immediately, so the next
            // findFragmentById check finds it.
            childFragmentManager.beginTransaction()
                .add(R.id.upload_photo_screen, flexFragment)
                .commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
        }

        styleContainer()
    }

    private fun styleContainer() {
        uploadPhotoHeader.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            val borderRadiusPx = DpUtil.pxFromDp(uploadPhotoHeader.context, 12f)
            // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the top corners are rounded by 12 dp.
            cornerRadii = floatArrayOf(
                borderRadiusPx,
                borderRadiusPx,
                borderRadiusPx,
                borderRadiusPx,
                0f,
                0f,
                0f,
                0f
            )

            val clr = android.graphics.Color.WHITE
            setColor(ColorStateList.valueOf(clr))
        }

        // This builds its own AppFont from the header's context instead of using the appFont that
        // initTypeface uses.
        uploadPhotoHeaderTitle.typeface = AppFont(uploadPhotoHeaderTitle.context).regular
        uploadPhotoHeaderTitle.text =
            language.getString("meeting_room_photo_upload_headline")
        uploadPhotoHeaderTitle.setCompatAccessibilityHeading(true)

        uploadPhotoHeaderClose.setOnClickListener {
            hidePhotoUploadView(isUserTriggered = true)
        }
    }

    private fun onImagePickerEnded() {
        RemoteLog.i(TAG, "Ended image picker for meeting: ${meetingRoomViewModel.meetingId}")
        // Local video is turned back on only if the user had the camera enabled, so a camera the
        // user turned off stays off after the picker closes.
        if (isCameraEnabled) {
            meetingRoomViewModel.enableLocalVideo()
        }
        meetingRoomViewModel.setImagePickerState(state = ImagePickerState.Ended)
    }

    private fun onImagePickerStarted() {
        if (isCameraEnabled) {
            // Local video is disabled while the picker is open, but only if it was on. The picker
            // state is set last, which lets onPause skip pausing the call.
            meetingRoomViewModel.disableLocalVideo()
        }
        RemoteLog.i(TAG, "Started image picker for meeting: ${meetingRoomViewModel.meetingId}")
        context?.let {
            Toast.makeText(
                it, language.getString("meeting_room_android_toast_ongoing_call"), Toast.LENGTH_LONG
            ).show()
        }
        meetingRoomViewModel.setImagePickerState(state = ImagePickerState.Started)
    }

    private fun onResumeVideoMode() {
        flexViewModel?.hideActionBar()
        // A null state is ignored. Each non-null state is logged and then mapped to a UI action;
        // any state not listed falls to the else branch and does nothing.
        meetingRoomViewModel.videoMeetingState.observe(viewLifecycleOwner) { state ->
            state?.let { meetingState ->
                logMeetingState(meetingState)
                when (meetingState) {
                    is MeetingState.Connecting -> onMeetingConnecting()
                    is MeetingState.Connected -> onMeetingConnected()
                    is MeetingState.ParticipantConnected -> onParticipantConnected()
                    is MeetingState.PublisherVideoSubscribed -> publisherViewSpinner.gone()
                    is MeetingState.ParticipantDisconnected -> onParticipantDisconnected()
                    is MeetingState.Disconnected -> finishMeeting()
                    is MeetingState.Reconnecting -> showReconnectingDialog()
                    is MeetingState.Reconnected -> hideReconnectingDialog()
                    is MeetingState.ClientError -> onMeetingClientError(meetingState)
                    is MeetingState.IncomingAudioLevel -> onIncomingAudioLevelUpdated(meetingState)
                    is MeetingState.OutgoingAudioLevel -> onOutgoingAudioLevelUpdated(meetingState)
                    else -> Unit
                }
            }
        }
        // The view model is told about the resume only after the observer is in place, so states
        // it emits in response are not missed.
        meetingRoomViewModel.onVideoResumed()
    }

    private fun logMeetingState(meetingState: MeetingState) {
        // Audio-level events are not logged, since they arrive continuously while anyone speaks.
        // Client errors are logged as warnings, and all other states as info.
        if (meetingState is MeetingState.IncomingAudioLevel ||
            meetingState is MeetingState.OutgoingAudioLevel) {
            return
        }
        val message = "Video meeting state event: $meetingState"
        when (meetingState) {
            is MeetingState.ClientError -> RemoteLog.w(TAG, message)
            else -> RemoteLog.i(TAG, message)
        }
    }

    private fun onMeetingClientError(clientError: MeetingState.ClientError) {
        // The error's type is mapped to a timeline event, and the message joins the code and the
        // description with a colon; for example, code 1500 with description "x" gives "1500:x".
        val type = clientError.type.toTimelineEvent()
        val errorMessage = "${clientError.code}:${clientError.description}"
        meetingRoomViewModel.sendTimelineEvent(
            type, errorMessage
        )
    }

    private fun onIncomingAudioLevelUpdated(audioLevel: MeetingState.IncomingAudioLevel) {
        animateSpeakingIndicator(subscriberSpeakingIndicator, subscriberSpeakingIndicatorContainer, audioLevel.value)
    }

    private fun onOutgoingAudioLevelUpdated(audioLevel: MeetingState.OutgoingAudioLevel) {
        animateSpeakingIndicator(publisherSpeakingIndicator, publisherSpeakingIndicatorContainer, audioLevel.value)
    }

    private fun animateSpeakingIndicator(indicator: View, indicatorContainer: View, value: Double) {
        // The animation runs from the indicator's current height to a fraction of its container's
        // height. For example, a value of 0.5 in an 80 px container animates to 40 px over 100 ms.
        ValueAnimator.ofInt(
            indicator.measuredHeight,
            (indicatorContainer.measuredHeight * value).toInt()
        ).apply {
            addUpdateListener {
                val height = it.animatedValue as Int
                with(indicator.layoutParams) {
                    this.height = height
                }
                // Setting the layout params back onto the view makes it lay out again, so each
                // animated height is applied.
                indicator.layoutParams = indicator.layoutParams
            }
            duration = 100L
            start()
        }
    }

    private fun onMeetingConnected() {
        // A connected session ends any meeting-state polling, and the controls are shown again
        // according to the config. The camera switch button is always made visible at this point.
        meetingRoomViewModel.stopPollingMeetingState()
        val videoControlsConfig = meetingRoomViewModel.videoControlsConfig
        toggleMuteBtn.setVisibleElseGone(videoControlsConfig.toggleAudioEnabled)
        toggleVideoBtn.setVisibleElseGone(videoControlsConfig.toggleVideoEnabled)
        hangUpBtn.setVisibleElseGone(videoControlsConfig.hangupEnabled)
        switchCameraBtn.visibility = View.VISIBLE
        // Both calls go through nullable view-model properties, so they do nothing while no
        // publisher exists.
        meetingRoomViewModel.publisherRenderer?.setStyle(
            BaseVideoRenderer.STYLE_VIDEO_SCALE,
            BaseVideoRenderer.STYLE_VIDEO_FILL
        )
        meetingRoomViewModel.publisherView?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
    }

    private fun showReconnectingDialog() {
        RemoteLog.w(TAG, "Showing reconnecting dialog due to internet issues")

        // A single dialog is built once and reused. It cannot be cancelled by the user, so it only
        // goes away when hideReconnectingDialog dismisses it.
        if (reconnectingDialog == null) {
            val view = View.inflate(requireContext(), R.layout.bad_connection_dialog_layout, null)
            view.findViewById<TextView>(R.id.bad_connection_dialog_title).text = language
                .getString("reconnection_dialog_title")
            view.findViewById<TextView>(R.id.bad_connection_dialog_description).text = language
                .getString("stream_error_msg")

            reconnectingDialog = AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setView(view)
                .create()
        }
        reconnectingDialog?.show()
    }

    private fun hideReconnectingDialog() {
        // The dialog is dismissed but its instance is kept, so a later reconnect shows the same
        // dialog again.
        reconnectingDialog?.let {
            RemoteLog.i(TAG, "Hiding reconnecting dialog, connections has been restored")
            it.dismiss()
        }
    }

    private fun onParticipantDisconnected() {
        hideVideo()
        // While the remote side is away, the view model polls the meeting state;
        // onParticipantConnected and onMeetingConnected stop that polling.
        meetingRoomViewModel.startPollingMeetingState()
    }

    private fun onParticipantConnected() {
        meetingRoomViewModel.sendTimelineEvent(type = MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_REMOTE_STREAM_CONNECTED)
        meetingRoomViewModel.stopPollingMeetingState()
        subscriberContainerView.visible()
        // Publisher visibility is recomputed from isCameraEnabled, because hideVideo had made it
        // invisible.
        updatePublisherContainerVisibility()
        noVideoTextView.gone()
        subscriberViewSpinner.gone()
        // The remote video is styled to fill its container, as the publisher's is in
        // onMeetingConnected.
        meetingRoomViewModel.subscriberRenderer?.setStyle(
            BaseVideoRenderer.STYLE_VIDEO_SCALE,
            BaseVideoRenderer.STYLE_VIDEO_FILL
        )
    }

    private fun onMeetingConnecting() {
        meetingRoomViewModel.sendTimelineEvent(type = MeetingRoomTimelineAPI.Event.VIDEO_PATIENT_CONNECTING)
        // Both spinners are shown; the publisher's is hidden on PublisherVideoSubscribed and the
        // subscriber's on ParticipantConnected.
        subscriberViewSpinner.visible()
        publisherViewSpinner.visible()
    }

    private fun startVideoMeetingForegroundService() {
        RemoteLog.i(TAG, "Start video meeting foreground service")
        // With no context the service is neither started nor stopped. Stopping a service that is
        // not running has no effect, so the repeated stops in finishMeeting and onDestroy cause no
        // harm.
        context?.startService(Intent(context, VideoMeetingService::class.java))
    }

    private fun stopVideoMeetingForegroundService() {
        RemoteLog.i(TAG, "Stop video meeting foreground service")
        context?.stopService(Intent(context, VideoMeetingService::class.java))
    }

    companion object {
        /**
         * The meeting data is stored as JSON under "fragment_params". The args property reads it
         * back under the same key, so the two must stay in step.
         */
        fun create(data: FlexFragmentData.MeetingRoom): FlexMeetingRoomFragment {
            val fragment = FlexMeetingRoomFragment()
            val type = WithAnyArgs(fragment::class.java).type
            fragment.arguments = Bundle().apply {
                putString("fragment_params", GsonInstance.default.toJson(data, type))
            }
            return fragment
        }
    }

    /**
     * The view model is built with the parsed args and the flex context, which makes args resolve
     * on the first access to the view model.
     */
    private val meetingRoomViewModel: FlexMeetingRoomViewModel by viewModel { parametersOf(args, flexContext) }

    /**
     * The arguments are parsed lazily on first use. A missing key throws
     * FragmentParamsNotInitializedException, and data of any other screen type fails the cast to
     * MeetingRoom.
     */
    private val args: FlexFragmentData.MeetingRoom
            by lazy {
                val data = arguments?.getString("fragment_params", null)?.let {
                    GsonInstance.default.fromJson<FlexFragmentData>(it, AnyArgs(this::class.java).type)
                } ?: throw FragmentParamsNotInitializedException
                data as FlexFragmentData.MeetingRoom
            }

    private lateinit var controls: LinearLayout
    private lateinit var controlsContainer: LinearLayout
    private lateinit var controlsMessageTextView: TextView
    /**
     * Starts false so that the first showVideoControls call from initViews slides the controls
     * into view.
     */
    private var controlsVisible: Boolean = false
    private lateinit var publisherContainerView: FrameLayout
    private lateinit var subscriberContainerView: FrameLayout
    /**
     * Null until the first reconnect and then kept for reuse; see showReconnectingDialog.
     */
    private var reconnectingDialog: AlertDialog? = null
    private lateinit var videoTitle: TextView
    private lateinit var videoSubtitle: TextView
    private lateinit var noVideoTextView: TextView
    private lateinit var minimizeThumbnail: Button
    private lateinit var hangUpBtn: CardView
    private lateinit var switchCameraBtn: CardView
    private lateinit var toggleVideoImg: AppCompatImageView
    private lateinit var toggleVideoBtn: CardView
    private lateinit var toggleMuteImg: AppCompatImageView
    private lateinit var toggleMuteBtn: CardView
    private lateinit var tooltipContainer: ImageUploadTooltipView
    private lateinit var uploadPhotoHeader: LinearLayout
    private lateinit var uploadPhotosButton: CardView
    private lateinit var uploadImageContainer: LinearLayout
    private lateinit var uploadPhotoHeaderTitle: TextView
    private lateinit var uploadPhotoHeaderClose: ImageView
    private lateinit var publisherViewSpinner: ProgressBar
    private lateinit var subscriberViewSpinner: ProgressBar
    private lateinit var subscriberSpeakingIndicator: View
    private lateinit var subscriberSpeakingIndicatorContainer: FrameLayout
    private lateinit var publisherSpeakingIndicator: View
    private lateinit var publisherSpeakingIndicatorContainer: FrameLayout

    /**
     * Resolved once, on first access. If there is no context at that moment, the colour stays 0
     * for the rest of the fragment's life.
     */
    private val controlsDisabledColor: Int by lazy {
        context?.let { ContextCompat.getColor(it, R.color.controlsDisabledBackground) } ?: 0
    }

    private val controlsEnabledColor: Int by lazy {
        context?.let { ContextCompat.getColor(it, R.color.controlsEnabledBackground) } ?: 0
    }

    /**
     * Guards finishMeeting so that navigation to the post-meeting destination happens at most
     * once.
     */
    private var isNavigatingToPostMeeting = false
    /**
     * A single stored instance is needed so that removeCallbacks can cancel the pending hide
     * posted earlier.
     */
    private val hideTooltipRunnable = Runnable { this.hideTooltipContainer() }

    /**
     * All three flags start true to match the initial button text and styling set in initViews;
     * they change only through the toggle and switch handlers.
     */
    private var isFrontFacingCamera = true
    private var isMicEnabled = true
    private var isCameraEnabled = true
}
