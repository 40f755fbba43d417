/*
 * Maps a tab name to the fragment that shows it, ignoring letter case. Home and pharmacy screens
 * get a default screen argument built from the name, while inbox gets none. Any other name gives
 * null.
 */
package se.caldevio.android.kotlin.bottomnavigation

import androidx.fragment.app.Fragment

import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexScreenNode
import se.caldevio.android.kotlin.home.ui.fragment.HomeScreenFragment
import se.caldevio.android.kotlin.inbox.ui.InboxFragment
import se.caldevio.android.kotlin.pharmacy.PharmacyScreenFragment

enum class BundledTab {
    HOME, PHARMACY, INBOX, PRESCRIPTION;

    companion object {
        /**
         * Builds defaultScreen on every call, even when it goes unused, as for INBOX or an unknown
         * name. The node carries the raw name and a GET call with an empty URL.
         */
        fun getFragmentForTab(name: String): Fragment? {
            val defaultScreen = FlexFragmentData.Screen(
                FlexScreenNode(
                    name,
                    FlexHttpCall("", BaseHttpCall.Method.GET),
                    null
                )
            )

            // Uppercasing lets "Pharmacy" or "pharmacy" match PHARMACY.name.
            return when (name.uppercase()) {
                HOME.name -> {
                    (HomeScreenFragment() as FlexFragment<FlexFragmentData.Screen>).withArgs(defaultScreen)
                }
                // PRESCRIPTION and PHARMACY both open a PharmacyScreenFragment.
                PHARMACY.name, PRESCRIPTION.name -> {
                    (PharmacyScreenFragment() as FlexFragment<FlexFragmentData.Screen>).withArgs(defaultScreen)
                }

                INBOX.name -> InboxFragment()

                else -> null
            }
        }
    }
}
