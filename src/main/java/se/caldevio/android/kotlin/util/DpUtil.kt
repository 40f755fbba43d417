package se.caldevio.android.kotlin.util

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Server sizes are in dp; views take pixels.
 */
object DpUtil {

    /**
     * Rounded to whole pixels, for sizes and margins. For example 25 dp at density 2.0 gives 50.
     */
    fun pxFromDp(context: Context, dp: Int): Int = pxFromDp(context, dp.toFloat()).roundToInt()

    fun pxFromDp(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
