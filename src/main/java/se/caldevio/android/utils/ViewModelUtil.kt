/*
 * Wraps a lambda in a ViewModelProvider.Factory whose create ignores the requested class and
 * returns f()'s result with an unchecked cast.
 */
package se.caldevio.android.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <VM : ViewModel> viewModelFactory(crossinline f: () -> VM): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(aClass: Class<T>): T =
            f() as T
    }
