package se.caldevio.android.kotlin.flow.ui

/**
 * The host of a flow's step fragments (FlowActivity, or a flex node hosting a flow).
 */
interface FlowFragmentListener {
    fun didUpdate(fragment: FlowFragment)
    fun didFinish(fragment: FlowFragment)
    fun didResume(fragment: FlowFragment)
    fun didChangeReady(fragment: FlowFragment)
}
