/*
 * Slides a details view up into place while fading it in, or back down while fading it out, and
 * moves a location view by the same offset on each frame. Each call cancels the other direction's
 * running animator and starts from the view's current translationY, so a reversal continues from
 * where the view stopped. When hide ends, the details view is GONE and the location view is back
 * at zero.
 */
package se.caldevio.android.kotlin.flex.nodes.map.animation

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.addListener
import se.caldevio.android.kotlin.extension.visible

class MarkerDetailsAnimation {

    /**
     * Milliseconds, used for both directions.
     */
    private val ANIMATION_DURATION = 300L

    /**
     * Replaced on each call; the initial empty animators only serve the isRunning checks.
     */
    private var showAnimator = ValueAnimator()
    private var hideAnimator = ValueAnimator()

    fun show(detailsView: View, locationView: View) {

        // The view is already shown and no hide is in progress, so there is nothing to do.
        if (!hideAnimator.isRunning && detailsView.visibility == View.VISIBLE) {
            return
        }

        if(hideAnimator.isRunning) {
            hideAnimator.cancel()
        }

        // This must come after the cancel, because cancelling the hide animator also fires its end
        // listener, which sets the view GONE.
        detailsView.visible()

        val bottomMargin = (detailsView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // This is the travel distance: a height of 200 plus a bottom margin of 16 gives 216.
        val detailsViewHeight = detailsView.height.toFloat() + bottomMargin

        val animationStartPosition =
            if (detailsView.translationY == 0F)
                detailsViewHeight
            else
                detailsView.translationY

        // Sets the first frame's alpha before anything is drawn; resuming from 108 of 216 gives
        // 0.5.
        detailsView.alpha = 1 - (animationStartPosition / detailsViewHeight)
        detailsView.translationY = animationStartPosition

        showAnimator = ValueAnimator.ofFloat(animationStartPosition, 0F)

        showAnimator.duration = ANIMATION_DURATION
        showAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            detailsView.translationY = value
            locationView.translationY = value
            detailsView.alpha = 1 - (value / detailsViewHeight)
        }
        showAnimator.start()
    }

    fun hide(detailsView: View, locationView: View) {

        if(showAnimator.isRunning) {
            showAnimator.cancel()
        }

        val animationStartPosition =
            if (detailsView.translationY == 0F)
                0F
            else
                detailsView.translationY

        val bottomMargin = (detailsView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val detailsViewHeight = detailsView.height.toFloat() + bottomMargin
        detailsView.translationY = animationStartPosition

        // Ends at the full travel distance, where alpha reaches 0.
        hideAnimator = ValueAnimator.ofFloat(animationStartPosition, detailsViewHeight)

        hideAnimator.duration = ANIMATION_DURATION
        hideAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            detailsView.translationY = value
            locationView.translationY = value
            detailsView.alpha = 1 - (value / detailsViewHeight)
        }
        // Once hidden, the details view leaves the layout and the location view returns to its resting place
        hideAnimator.addListener(onEnd = {
            locationView.translationY = 0F
            detailsView.visibility = View.GONE
        })
        hideAnimator.start()
    }
}
