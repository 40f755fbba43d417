package se.caldevio.android.kotlin.pharmacy

import android.os.Bundle
import android.view.View
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * The pharmacy (and prescription) tab: the screen served at the configured pharmacy tab URL,
 * reloaded each time the tab is shown.
 */
class PharmacyScreenFragment : ScreenFragment() {
    override val reloadOnShow: Boolean
        get() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.resource = FlexHttpCall(Config.getPharmacyTabUrl())
    }
}
