package se.caldevio.android.kotlin.screen

import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.screen.event.ViewState

/**
 * Something that shows a screen and carries out what its actions mean (open a screen, a flow, a
 * dialog...), driven by its view model.
 */
interface Actionable {
    var viewModel: ActionViewModel

    var fragment: Fragment?

    fun instantiateViewModel(): ActionViewModel

    fun updateState(state: ViewState)

    fun handleScreenState(screenState: ActionViewModel.ScreenState)
}

/**
 * An Actionable was used before its fragment was set.
 */
object FragmentNotInitialisedException : IllegalStateException("The Actionable's fragment is not set")

/**
 * An Actionable was asked for a view model it cannot make itself; its owner has to set one.
 */
object ViewModelNotInitialisedException : IllegalStateException("The Actionable's view model is not set")
