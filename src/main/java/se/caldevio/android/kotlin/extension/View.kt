package se.caldevio.android.kotlin.extension

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Extension function to set View visibility [View.GONE]
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * Extension function to set View visibility [View.INVISIBLE]
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Extension function to set View visibility [View.VISIBLE]
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Extension function to set a View to [View.VISIBLE] or [View.GONE]
 *
 * @param visible, sets the [View.VISIBLE] if true, otherwise [View.GONE]
 */
fun View.setVisibleElseGone(visible: Boolean) {
    if (visible) visible() else gone()
}

/**
 * Translates View in Y axis
 *
 * @param translationY, The point to which the view is translated
 * @param duration, The duration of the slide animation
 */
fun View.slideY(translationY: Float, duration: Long? = null) {
    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translationY).also {
        it.duration =
            duration ?: resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        it.start()
    }
}

/**
 * Fades the view from visible to invisible in [duration] ms, or the short animation time by default
 *
 * @param duration, The duration of the fadeOut animation
 */
fun View.fadeOut(duration: Long? = null) {
    // Only alpha changes. Visibility stays as it was, so the faded view still takes up space.
    ObjectAnimator.ofFloat(this, View.ALPHA, 0f).also {
        it.duration =
            duration ?: resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        it.start()
    }
}

/**
 * Fades the view from invisible to visible in [duration] ms, or the short animation time by default
 *
 * @param duration, The duration of the fadeIn animation
 */
fun View.fadeIn(duration: Long? = null) {
    ObjectAnimator.ofFloat(this, View.ALPHA, 1f).also {
        it.duration =
            duration ?: resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        it.start()
    }
}

/**
 * Disable view for amount of time in milliseconds.
 * After [delayMillis] milliseconds, the view will be enabled again.
 */
fun View.disableFor(delayMillis: Long) {
    isEnabled = false
    // This re-enables the view even if other code disabled it during the delay.
    postDelayed({ isEnabled = true }, delayMillis)
}

@Deprecated("Replace with View.applyMargins(margins: Margins)")
fun View.applyMargins(
    margins: Margins,
    context: Context
) {
    (this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
        params.setMargins(
            DpUtil.pxFromDp(context, margins.leading),
            DpUtil.pxFromDp(context, margins.top),
            DpUtil.pxFromDp(context, margins.trailing),
            DpUtil.pxFromDp(context, margins.bottom)
        )
        // setMargins alone does not request a layout, and this assignment does. Views without
        // MarginLayoutParams are left unchanged.
        layoutParams = params
    }
}

fun View.applyMargins(margins: Margins) {
    (this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
        params.setMargins(
            DpUtil.pxFromDp(context, margins.leading),
            DpUtil.pxFromDp(context, margins.top),
            DpUtil.pxFromDp(context, margins.trailing),
            DpUtil.pxFromDp(context, margins.bottom)
        )
        layoutParams = params
    }
}

fun View.applyPadding(
    padding: Padding,
) {
    setPadding(
        DpUtil.pxFromDp(context, padding.leading),
        DpUtil.pxFromDp(context, padding.top),
        DpUtil.pxFromDp(context, padding.trailing),
        DpUtil.pxFromDp(context, padding.bottom)
    )
}

/**
 * Animates height for View from [from] dimension to view measured height.
 */
fun View.animateHeight(from: Int = 0): ValueAnimator {
    // measuredHeight is read now, so the view must already be measured, or the end value is 0. The
    // animator is returned unstarted, and the caller must start it.
    val constraintLayoutAnimator = ValueAnimator.ofInt(from, measuredHeight)
    constraintLayoutAnimator.addUpdateListener { animation: ValueAnimator ->
        val lp = layoutParams
        lp.height = animation.animatedValue as Int
        // Assigning layoutParams again requests a layout, so each frame's height takes effect.
        layoutParams = lp
    }
    return constraintLayoutAnimator
}

/**
 * Return measured height with top and bottom margins.
 * @return Int
 */
fun View.totalHeight(): Int = measuredHeight +
        ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
        ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)


/**
 * Extends the touch area around the view by the given dp values.
 * The hit rect is read after a post to the parent, which then gets a [TouchDelegate] for the enlarged area.
 */
fun View.increaseHitArea(
    top: Float,
    right: Float,
    bottom: Float,
    left: Float,
) {
    // The cast throws if the view has no parent. The parent must be a View because it holds the
    // TouchDelegate.
    val parentView = (parent as View)
    // Posting lets layout finish first, so the hit rect holds real bounds rather than zeros.
    parentView.post {
        val rect = Rect()
        // The hit rect is in the parent's coordinates, which is what the parent's TouchDelegate
        // expects.
        this.getHitRect(rect)
        // The dp values are converted with the system display metrics. For example, 8dp at density
        // 2.0 grows each side by 16px.
        rect.top -= TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, top, Resources.getSystem().displayMetrics
        ).toInt()
        rect.left -= TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().displayMetrics
        ).toInt()
        rect.bottom += TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, bottom, Resources.getSystem().displayMetrics
        ).toInt()
        rect.right += TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().displayMetrics
        ).toInt()
        // A parent holds one delegate, so a later call on a sibling replaces this one.
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

fun View.increaseHitArea(
    all: Float,
) = increaseHitArea(
    top = all,
    right = all,
    bottom = all,
    left = all
)
