package se.caldevio.android.kotlin.meeting.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import java.io.File
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import se.caldevio.android.R
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.slideY
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.meeting.ui.MeetingFragment.PhotoUploadViewState
import se.caldevio.android.kotlin.screen.ui.fragment.ImageUploadListener
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.tracker.MeetingRoomPhotoViewOpened
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.utils.Language

/**
 * Runs on every assignment to MeetingFragment.photoUploadViewState, including repeats of the same
 * value, and moves the upload panel, thumbnail and controls to match. On the first Shown, it adds
 * a ScreenFragment that POSTs the meeting ID to the configured URL and sends upload progress to
 * the fragment's view model. Later Shown assignments find that child and reuse it, so the header
 * is styled once. Hidden slides the panel away, restarts the controls timer and restores the
 * primary-video tap handler that Shown replaced.
 */
internal class PhotoUploadStateObserver(
    initialValue: PhotoUploadViewState,
    override val fragment: MeetingFragment
) : ObservableProperty<PhotoUploadViewState>(initialValue), ImagePickerObserver {

    override fun afterChange(property: KProperty<*>, oldValue: PhotoUploadViewState, newValue: PhotoUploadViewState) {
        when (newValue) {
            is PhotoUploadViewState.Hidden -> {
                // The slide-out is skipped when the fragment is not visible or the activity is
                // finishing, but the steps after it still run and need the view to exist.
                if (fragment.isVisible) {
                    val activity = fragment.activity
                    if (activity != null && !activity.isFinishing) {
                        fragment.requireView().findViewById<LinearLayout>(R.id.upload_image_container)
                            .slideY(fragment.requireView().findViewById<LinearLayout>(R.id.upload_image_container).height.toFloat())
                    }
                }

                // Returns the thumbnail to its resting position, undoing the lift applied on
                // Shown.
                fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(0f)
                fragment.showVideoControls()
                // Restores the tap handler that the Shown branch replaced with a close-panel
                // handler.
                fragment.setPrimaryVideoViewClickListener()
            }

            is PhotoUploadViewState.Shown -> {
                if (fragment.isVisible) {
                    val activity = fragment.activity
                    if (activity != null && !activity.isFinishing) {
                        val photoPickerFragment = fragment.childFragmentManager.findFragmentById(R.id.upload_photo_screen)

                        // The child is looked up in the container first, so the screen is built
                        // and added only once per fragment.
                        if (photoPickerFragment == null) {
                            // With no configured URL, no screen is added, but the header below is
                            // still styled.
                            Config.getMeetingVideoControls()?.imageUploadScreenUrl?.let { url ->
                                val body = JsonObject().apply {
                                    addProperty("meeting_id", fragment.getMeetingInfo()?.meetingId)
                                }
                                val call = FlexHttpCall(url, BaseHttpCall.Method.POST, body)

                                // The upload listener turns each callback into a view model
                                // status, and the fragment's LiveData observer picks it up.
                                ScreenFragment.create(FlexFragmentData.Screen(call = call)).also {
                                    it.imagePickerListener = MeetingImagePickerListener(it, this)
                                    it.imageUploadListener = object : ImageUploadListener {
                                        override fun onUploading(file: File) {
                                            fragment.meetingViewModel.setImageUploadStatus(MeetingViewModel.ImageUploadStatus.Uploading(file))
                                        }

                                        override fun onFailed(file: File) {
                                            fragment.meetingViewModel.setImageUploadStatus(MeetingViewModel.ImageUploadStatus.Failed(file))
                                        }

                                        override fun onComplete(file: File) {
                                            fragment.meetingViewModel.setImageUploadStatus(MeetingViewModel.ImageUploadStatus.Complete(file))
                                        }
                                    }
                                    fragment.childFragmentManager.beginTransaction()
                                        .add(R.id.upload_photo_screen, it)
                                        .commitAllowingStateLoss()

                                    // Runs the add at once, so the child exists before the panel
                                    // slides in and before the next lookup.
                                    fragment.childFragmentManager.executePendingTransactions()
                                }
                            }

                            val gd = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE

                                // Add rounded corners
                                val cornerRadiusInDp = 12
                                val cornerRadiusInPx = DpUtil.pxFromDp(
                                    fragment.requireView().findViewById<LinearLayout>(R.id.upload_photo_header).context,
                                    cornerRadiusInDp
                                ).toFloat()
                                // GradientDrawable reads these as x/y radius pairs for top-left,
                                // top-right, bottom-right and bottom-left, so only the top corners
                                // are rounded by 12 dp.
                                cornerRadii = floatArrayOf(
                                    cornerRadiusInPx,
                                    cornerRadiusInPx,
                                    cornerRadiusInPx,
                                    cornerRadiusInPx,
                                    0f,
                                    0f,
                                    0f,
                                    0f
                                )

                                // Set fill color for the shape
                                setColor(ColorStateList.valueOf(Color.WHITE))
                            }

                            fragment.requireView().findViewById<LinearLayout>(R.id.upload_photo_header).background = gd

                            fragment.requireView().findViewById<TextView>(R.id.upload_photo_header_title).setTextColor(ColorReference.text)
                            fragment.requireView().findViewById<TextView>(R.id.upload_photo_header_title).typeface =
                                AppFont(fragment.requireView().findViewById<TextView>(R.id.upload_photo_header_title).context).regular

                            fragment.requireView().findViewById<TextView>(R.id.upload_photo_header_title).text = Language.getString("meeting_room_photo_upload_headline")

                            fragment.requireView().findViewById<ImageView>(R.id.upload_photo_header_close).imageTintList =
                                ColorStateList.valueOf(ColorReference.primary)
                            fragment.requireView().findViewById<ImageView>(R.id.upload_photo_header_close).setOnClickListener {
                                fragment.hidePhotoUploadView()
                            }
                        }

                        // Cancels the controls auto-hide so the controls stay as they are while
                        // the panel is open; Hidden restarts the timer through showVideoControls.
                        fragment.requireView().findViewById<LinearLayout>(R.id.controlsContainer).removeCallbacks(fragment.hideControlRunnable)
                        fragment.requireView().findViewById<LinearLayout>(R.id.upload_image_container).slideY(0f)

                        // The thumbnail is moved only when video is on. For example, with a 600 px
                        // panel, a 20 px top margin and 150 px controls, it goes to -600 - 20 +
                        // 150 = -470.
                        if (!fragment.isVideoDisabled()) {
                            fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(
                                (-fragment.requireView().findViewById<LinearLayout>(R.id.upload_image_container).height.toFloat() -
                                        ((fragment.requireView().findViewById<LinearLayout>(R.id.upload_image_container).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toFloat()
                                            ?: 0f) +
                                        fragment.requireView().findViewById<LinearLayout>(R.id.controlsContainer).height.toFloat())
                            )
                        }

                        // While the panel is open, a tap on the video only closes it.
                        fragment.requireView().findViewById<FrameLayout>(R.id.primaryVideoView).setOnClickListener {
                            fragment.hidePhotoUploadView()
                        }

                        fragment.hideTooltipContainer()
                        SnowplowTracker.get().track(MeetingRoomPhotoViewOpened)
                    }
                }
            }
        }
    }
}
