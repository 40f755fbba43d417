/*
 * Rearranges the meeting screen's constraint layout whenever the delegated PiPState property is
 * assigned. Minimized makes the thumbnail video view a small fixed-size tile near the bottom of
 * mainLayout. Maximized makes it a large tile filling the space between the header and the
 * controls. Each branch clones mainLayout's current constraints, edits only the thumbnail's, and
 * applies them back inside a ChangeBounds delayed transition so the bounds change animates.
 * Maximized also dims the primary video and swaps in no-op click listeners, and Minimized undoes
 * both. Any other PiPState value leaves the layout untouched.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

import se.caldevio.android.R
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.slideY
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.meeting.ui.MeetingFragment.PiPState
import se.caldevio.android.kotlin.util.DpUtil

/**
 * As a property delegate, afterChange runs after every assignment, including one that assigns the
 * same state again, so re-assigning a state redoes the whole layout change.
 */
class PipStateObserver(initialValue: PiPState, val fragment: MeetingFragment) : ObservableProperty<PiPState>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: PiPState, newValue: PiPState) {
        if (newValue is PiPState.Minimized) {
            TransitionManager.beginDelayedTransition(
                    fragment.requireView().findViewById(R.id.thumbnailVideoView),
                    ChangeBounds()
            )
            val constraintSet = ConstraintSet()
            constraintSet.clone(fragment.requireView().findViewById<ConstraintLayout>(R.id.mainLayout))
            // The thumbnail loses its END and TOP anchors, so only its bottom connection and fixed
            // size place it.
            constraintSet.clear(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, ConstraintSet.END)
            constraintSet.constrainWidth(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, DpUtil.pxFromDp(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).context, 110))
            constraintSet.clear(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, ConstraintSet.TOP)
            // Pins the thumbnail's bottom to mainLayout's bottom with a margin of PIP_HEIGHT dp,
            // converted to pixels for the thumbnail's context.
            constraintSet.connect(
                    fragment.requireView()
                            .findViewById<FrameLayout>(R.id.thumbnailVideoView).id,
                    ConstraintSet.BOTTOM, fragment.requireView().findViewById<ConstraintLayout>(R.id.mainLayout).id,
                    ConstraintSet.BOTTOM, DpUtil.pxFromDp(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).context, PIP_HEIGHT)

            )
            // Final minimized size is 110 by 160 dp, each converted to pixels before use.
            constraintSet.constrainHeight(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, DpUtil.pxFromDp(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).context, 160))
            constraintSet.applyTo(fragment.requireView().findViewById(R.id.mainLayout))
            // Removes the dimming overlay that the Maximized branch lays on the primary video's
            // first child; does nothing if that container has no child.
            fragment.requireView().findViewById<FrameLayout>(R.id.primaryVideoView).getChildAt(0)?.foreground = null

            // Restores the fragment's own click handlers, replacing the no-op listeners set while
            // maximized.
            fragment.setThumbnailVideoViewClickListener()
            fragment.setPrimaryVideoViewClickListener()

            fragment.requireView().findViewById<Group>(R.id.groupTopElements).visible()
            fragment.requireView().findViewById<Button>(R.id.minimizeThumbnail).gone()

            // Runs only when the fragment reports its controls hidden, and only after
            // groupTopElements has just been made visible above.
            if (!fragment.controlsVisible) {
                fragment.hideControlRunnable.run()
            }

        } else if (newValue is PiPState.Maximized) {
            // Unlike the Minimized branch, controls are hidden here unconditionally.
            fragment.hideControlRunnable.run()
            // Resets the thumbnail's vertical offset with zero duration, undoing any slideY that
            // VideoControlsObserver applied while its status text was shown, so the maximized tile
            // starts unshifted.
            fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).slideY(0f, 0L)
            TransitionManager.beginDelayedTransition(
                    fragment.requireView().findViewById(R.id.thumbnailVideoView),
                    ChangeBounds()
            )

            val constraintSet = ConstraintSet()
            constraintSet.clone(fragment.requireView().findViewById<ConstraintLayout>(R.id.mainLayout))
            constraintSet.connect(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, ConstraintSet.END, fragment.requireView().findViewById<ConstraintLayout>(R.id.mainLayout).id, ConstraintSet.END, DpUtil.pxFromDp(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).context, 20))
            // A width of 0 means MATCH_CONSTRAINT, so the width follows the horizontal
            // constraints: the END edge connected above with a 20 dp margin, plus any start
            // constraint kept from the cloned layout.
            constraintSet.constrainWidth(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, 0)
            constraintSet.clear(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, ConstraintSet.TOP)

            fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).layoutParams.apply {
                // The height is the fragment view's height minus the controls container and header
                // heights, e.g. 1920 - 200 - 120 = 1600 px; when view is null the cloned height
                // constraint is kept.
                val height = fragment.view?.height
                if (height != null) {
                    constraintSet.constrainHeight(fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).id, (
                        height
                                - fragment.requireView().findViewById<LinearLayout>(R.id.controlsContainer).height
                                - fragment.requireView().findViewById<LinearLayout>(R.id.headerBg).height

                    ))
                }
            }

            constraintSet.applyTo(fragment.requireView().findViewById(R.id.mainLayout))
            // Dims the primary video by laying a ColorDrawable in
            // meetingVideoFullScreenDisabledColor over its first child, if it has one.
            fragment.requireView().findViewById<FrameLayout>(R.id.primaryVideoView).getChildAt(0)?.apply {
                foreground =
                    ColorDrawable().apply { color = fragment.meetingVideoFullScreenDisabledColor }
            }
            fragment.requireView().findViewById<FrameLayout>(R.id.thumbnailVideoView).setOnClickListener(PipNoOpClickListenerA)
            fragment.requireView().findViewById<FrameLayout>(R.id.primaryVideoView).setOnClickListener(PipNoOpClickListenerB)
            // Top elements are hidden and the minimize button is shown, the reverse of the
            // Minimized branch.
            fragment.requireView().findViewById<Group>(R.id.groupTopElements).gone()
            fragment.requireView().findViewById<Button>(R.id.minimizeThumbnail).visible()
            // Ends any pending or running transitions rooted at mainLayout.
            TransitionManager.endTransitions(fragment.requireView().findViewById<ConstraintLayout>(R.id.mainLayout))
        }
    }
}
