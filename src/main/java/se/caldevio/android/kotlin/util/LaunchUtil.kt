package se.caldevio.android.kotlin.util

/**
 * The start call ([se.caldevio.android.utils.LaunchUtil]: the inferred country, then
 * `POST /api/view/start`) for Kotlin callers; the results go to [listener].
 */
class LaunchUtil(val listener: Listener) {

    interface Listener : se.caldevio.android.utils.LaunchUtil.Listener

    private val launchUtil = se.caldevio.android.utils.LaunchUtil(listener)

    fun loadStart() = launchUtil.loadStart()
}
