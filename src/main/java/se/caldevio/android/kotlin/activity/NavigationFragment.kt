package se.caldevio.android.kotlin.activity

/**
 * A fragment shown by a [NavigationActivity] that drives the activity's next button: whether it
 * shows, its title, and what pressing it (or the toolbar button) does.
 */
interface NavigationFragment {
    val showNextButton: Boolean

    fun nextButtonTitle(): String?

    fun performPrimaryAction()
}
