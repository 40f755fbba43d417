package se.caldevio.android.kotlin.screen.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A screen's JSON as text, to hand a screen to a fragment without a server call.
 */
@Parcelize
data class RawScreen(
    val rawScreen: String,
    val shouldCache: Boolean = false
) : Parcelable {
    /**
     * Parsed on first read; JSON that is no screen gives the error screen.
     */
    @IgnoredOnParcel
    val screen: Screen by lazy { Screen.from(rawScreen) ?: Screen.error() }
}
