/*
 * Draws a row of ten rounded bars whose colours and heights follow a sound amplitude. The bars get
 * their shape, inactive colour and small height once, on the first layout pass. After that, each
 * call to updateViewBars maps the amplitude to one bar index. It then recolours every bar and
 * animates its height, first cancelling the animations left from the previous call. The active
 * colours can only be replaced as a whole list of exactly ten.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.ln
import kotlin.math.roundToInt
import se.caldevio.android.databinding.ViewLoudnessMeterBinding
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Simple view to show 10 levels of amplitude volume
 *
 */
class LoudnessMeterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrSet: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrSet) {

    companion object {
        const val TAG = "LoudnessMeterView"
    }

    /**
     * Set on the first onLayout so the bars are set up only once.
     */
    private var isInitialized = false

    /**
     * Heights in dp, turned into pixels through DpUtil: small for bars above the level, medium for
     * bars below it and large for the bar at the level.
     */
    private val smallBarHeight = 42
    private val mediumBarHeight = 58
    private val largeBarHeight = 78

    private val binding = ViewLoudnessMeterBinding.inflate(LayoutInflater.from(context), this, false)

    // The list of bars, ordered from left to right
    private val bars: List<View> = listOf(
        binding.bar1,
        binding.bar2,
        binding.bar3,
        binding.bar4,
        binding.bar5,
        binding.bar6,
        binding.bar7,
        binding.bar8,
        binding.bar9,
        binding.bar10
    )
    /**
     * Holds the animators of the latest update so the next call can cancel them before it starts
     * new ones.
     */
    private val barAnimators = mutableListOf<ValueAnimator>()

    /**
     * The colors to use for the loudness meter bars
     *
     * Each bar is assigned the color at the same index, with zero meaning
     * the lowest volume (leftmost bar) and 9 being the loudest (rightmost bar).
     */
    private val activeColors = mutableListOf(DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary), DynamicColor(ColorReference.primary))

    /**
     * Only read when a bar is repainted, so a change shows at the next setup or update.
     */
    var inactiveColor = DynamicColor(ColorReference.surfaceBgSecondary)

    init {
        addView(binding.root)
    }

    /**
     * Sets the colors for the active state of the bars
     */
    fun setActiveColors(colors: List<DynamicColor>) {
        // A list of the wrong size leaves the current colours unchanged.
        if (colors.size != 10) {
            RemoteLog.e(TAG, "Ignoring incorrect sized color list: ${colors.size} items")
            return
        }// else we have the right size
        activeColors.clear()
        activeColors.addAll(colors)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Done here rather than in init because the corner radius needs the bars' measured width,
        // which is only known after layout.
        if (!this.isInitialized) {
            this.isInitialized = true
            initViewBars()
        }
    }

    private fun initViewBars() {
        for (bar in bars) {
            val shape = GradientDrawable()
            shape.cornerRadius = bar.measuredWidth / 2f
            shape.setColor(inactiveColor.value)
            bar.setBackground(shape)

            val layoutParams = bar.layoutParams
            layoutParams.height = DpUtil.pxFromDp(this.context, smallBarHeight)
            bar.layoutParams = layoutParams
        }
    }

    fun updateViewBars(amplitude: Float) {
        if (activeColors.size < 10) {
            RemoteLog.e(TAG, "Can't animate due to invalid color list of ${activeColors.size} items")
            return
        }
        // Dividing the natural log by ln 10 gives the base-10 log. An amplitude of 0 gives
        // negative infinity, which the clamp on the next line turns into 0.
        val log10 = ln(amplitude.toDouble()).toFloat() / ln(10.0)
        // Maps the 1.5 decades below an amplitude of 1.0 onto ten bars. For example, 0.1 gives
        // log10 = -1, then 1 - 1/1.5 = 0.333, times 10 = 3.33, which rounds to 3, so the index is
        // 2. Amplitudes of 1 or more give 9. A clamped value under 0.05 gives -1, which leaves
        // every bar inactive.
        val level = ((1 + log10 / 1.5).coerceIn(0.0, 1.0) * 10).roundToInt() - 1 // -1 to get a zero-based bar index
        // Stop old animations
        for (anim in barAnimators) {
            anim.cancel()
        }
        barAnimators.clear()

        bars.forEachIndexed { index, bar ->
            val viewHeightDp: Int
            val shape = GradientDrawable()
            shape.cornerRadius = bar.measuredWidth / 2f
            if (level >= index) {
                shape.setColor(activeColors[index].value)
                viewHeightDp = if (level == index) {
                    largeBarHeight
                } else {
                    mediumBarHeight
                }
            } else {
                shape.setColor(inactiveColor.value)
                viewHeightDp = this.smallBarHeight
            }
            bar.setBackground(shape)

            // Starts from the bar's last measured height, so a cancelled animation is picked up
            // from roughly where it stopped.
            val barHeightAnimator = ValueAnimator.ofInt(bar.measuredHeight, DpUtil.pxFromDp(this.context, viewHeightDp))
            barHeightAnimator.addUpdateListener { v ->
                val heightValue = v.animatedValue as Int
                val layoutParams = bar.layoutParams
                layoutParams.height = heightValue
                bar.layoutParams = layoutParams
            }
            // Each height change runs for 100 ms.
            barHeightAnimator.duration = 100L
            barHeightAnimator.start()

            barAnimators.add(barHeightAnimator)
        }
    }
}
