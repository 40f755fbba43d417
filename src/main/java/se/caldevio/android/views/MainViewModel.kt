/*
 * Extends FlexViewModel so that every forward navigation first calls showActionBar.
 */
package se.caldevio.android.views

import se.caldevio.android.kotlin.flex.FlexViewModel
import se.caldevio.android.kotlin.flex.models.FlexNavigation

class MainViewModel : FlexViewModel() {

    override fun navigateForward(navigation: FlexNavigation.Forward) {
        // Called before the inherited forward navigation runs, not after it.
        showActionBar()
        super.navigateForward(navigation)
    }

}
