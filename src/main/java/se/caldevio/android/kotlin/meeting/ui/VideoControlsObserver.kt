/*
 * Updates the meeting's audio and video control buttons and a status text whenever the delegated
 * VideoControlsState property is assigned. Unset only fades the status text out. An
 * AudioVideoState carries nullable audioDisabled and videoDisabled flags; a null is filled from
 * the previous value when that was also an AudioVideoState, and the update is skipped if either
 * flag stays null. The resolved pair picks the status message and shifts the thumbnail when PiP is
 * visible. It also recolors and re-icons the mute and video buttons and hides the thumbnail while
 * video is disabled.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

import se.caldevio.android.R
import se.caldevio.android.kotlin.extension.fadeIn
import se.caldevio.android.kotlin.extension.fadeOut
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.slideY
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.meeting.ui.MeetingFragment.VideoControlsState
import se.caldevio.android.utils.Language

class VideoControlsObserver(
    initialValue: VideoControlsState,
    val fragment: MeetingFragment) : ObservableProperty<VideoControlsState>(initialValue)  {
    override fun afterChange(property: KProperty<*>, oldValue: VideoControlsState, newValue: VideoControlsState) {
        if (newValue is VideoControlsState.Unset) {
            fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).fadeOut()
        } else if (newValue is VideoControlsState.AudioVideoState) {
            // Values missing from the new state fall back to the previous state
            val audioDisabled: Boolean? = newValue.audioDisabled ?: (oldValue as? VideoControlsState.AudioVideoState)?.audioDisabled
            // Only one step back is consulted, so a flag that was also null in oldValue stays null
            // and nothing changes. E.g. old (true, false) with new (null, true) resolves to audio
            // true and video true, while a new (null, true) after Unset updates nothing.
            audioDisabled?.let { audio ->
                val videoDisabled = newValue.videoDisabled ?: (oldValue as? VideoControlsState.AudioVideoState)?.videoDisabled
                videoDisabled?.let { video ->
                    val showAVChangedText: Boolean =
                        when {
                            // Branch order gives the combined message precedence over the single
                            // ones; with both flags false no text is set and showAVChangedText is
                            // false.
                            audio && video -> {
                                fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).text = Language.getString("meeting_room_video_audio_disabled")
                                    true
                            }
                            audio -> {
                                fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).text = Language.getString("meeting_room_microphone_muted")
                                true
                            }
                            video -> {
                                fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).text = Language.getString("meeting_room_video_disabled")
                                true
                            }
                            else -> false
                        }
                    if (showAVChangedText) {
                        // Raises the thumbnail by the status text's full height, e.g. a 48 px tall
                        // text gives slideY(-48f); the else branch slides it back to 0, and
                        // PipStateObserver also resets this offset when maximizing.
                        if (fragment.isPIPVisible()){
                            fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(-fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).height.toFloat())
                        }
                        fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).fadeIn()
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.controlsContainerTextView).fadeOut()
                        if (fragment.isPIPVisible()){
                            fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(0f)
                        }
                    }
                    // Button colors and icons follow the resolved flags on every AudioVideoState
                    // update, whether or not the message changed.
                    if (audio) {
                        fragment.requireView().findViewById<CardView>(R.id.toggleMuteBtn).setCardBackgroundColor(fragment.videoControlsDisabledColor)
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.toggleMuteImg).setImageResource(R.drawable.ic_microphone_muted)
                    } else {
                        fragment.requireView().findViewById<CardView>(R.id.toggleMuteBtn).setCardBackgroundColor(fragment.videoControlsEnabledColor)
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.toggleMuteImg).setImageResource(R.drawable.ic_microphone)
                    }

                    // The thumbnail is hidden while video is disabled and made visible otherwise,
                    // without checking whether PiP is visible.
                    if (video) {
                        fragment.requireView().findViewById<CardView>(R.id.toggleVideoBtn).setCardBackgroundColor(fragment.videoControlsDisabledColor)
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.toggleVideoImg).setImageResource(R.drawable.ic_video_call_disabled)
                        fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).gone()
                    } else {
                        fragment.requireView().findViewById<CardView>(R.id.toggleVideoBtn).setCardBackgroundColor(fragment.videoControlsEnabledColor)
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.toggleVideoImg).setImageResource(R.drawable.ic_video_call)
                        fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).visible()
                    }
                }
            }
        }
    }

}
