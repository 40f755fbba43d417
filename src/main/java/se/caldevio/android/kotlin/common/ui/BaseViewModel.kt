package se.caldevio.android.kotlin.common.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Holds the screen's UIState. Subclasses set _uiState; the screen observes uiState.
 */
open class BaseViewModel : ViewModel() {

    @Suppress("PropertyName")
    protected val _uiState = MutableLiveData<UIState>()

    val uiState: LiveData<UIState>
        get() = _uiState
}
