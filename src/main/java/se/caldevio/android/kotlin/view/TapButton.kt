package se.caldevio.android.kotlin.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that reports a hidden tap pattern: [TAPS_NEEDED] taps in a row, each within
 * [MAX_TAP_INTERVAL_MS] of the one before. A slower tap starts the count again.
 */
class TapButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle,
) : AppCompatButton(context, attrs, defStyleAttr) {

    interface Listener {
        fun onTapPatternCaptured()
    }

    var listener: Listener? = null

    private var taps = 0
    private var lastTapAt = 0L

    init {
        setOnClickListener { onTap(SystemClock.uptimeMillis()) }
    }

    private fun onTap(now: Long) {
        taps = if (taps > 0 && now - lastTapAt <= MAX_TAP_INTERVAL_MS) taps + 1 else 1
        lastTapAt = now
        if (taps >= TAPS_NEEDED) {
            taps = 0
            listener?.onTapPatternCaptured()
        }
    }

    companion object {
        const val TAPS_NEEDED = 7
        const val MAX_TAP_INTERVAL_MS = 500L
    }
}
