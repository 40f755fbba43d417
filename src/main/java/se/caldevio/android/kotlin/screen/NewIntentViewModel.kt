package se.caldevio.android.kotlin.screen

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Hands the activity's intents (the launch intent, then each one from onNewIntent) to its
 * fragments. It lives as long as the activity's ViewModelStore, so it survives recreation.
 */
class NewIntentViewModel : ViewModel() {

    private val _intent = MutableLiveData<Intent>()

    val intent: LiveData<Intent>
        get() = _intent

    fun delegateIntent(intent: Intent) {
        _intent.value = intent
    }
}
