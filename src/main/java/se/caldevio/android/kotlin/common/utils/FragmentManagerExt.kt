package se.caldevio.android.kotlin.common.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The fragment a back press returns to: the one added by the back-stack entry below the top one
 * (entries are named by their fragment's tag), or null when there is none.
 */
fun FragmentManager.peekBackStack(): Fragment? =
    backStackFragment(backStackEntryCount - 2)

/**
 * The fragment of the top back-stack entry, or null when the back stack is empty.
 */
fun FragmentManager.peekTopOfBackStack(): Fragment? =
    backStackFragment(backStackEntryCount - 1)

private fun FragmentManager.backStackFragment(index: Int): Fragment? =
    if (index < 0) null else findFragmentByTag(getBackStackEntryAt(index).name)
