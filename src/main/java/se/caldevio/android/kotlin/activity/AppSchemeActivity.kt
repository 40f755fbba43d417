package se.caldevio.android.kotlin.activity

import android.app.Activity
import android.os.Bundle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.util.URLScheme

/**
 * Receives the app's deep links and web links from outside and hands them to [URLScheme]. A link
 * that can't be opened yet (no session, start-up not done) is kept pending by URLScheme, and the
 * app is started again, which opens it once it is ready.
 */
class AppSchemeActivity : Activity() {

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        if (uri == null) {
            finish()
            return
        }
        disposable = URLScheme.get().handleUri(uri, this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handled ->
                if (!handled) AppManager.get().relaunch()
                finish()
            }, { error ->
                RemoteLog.e(TAG, error.message, error)
                finish()
            })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private companion object {
        const val TAG = "AppSchemeActivity"
    }
}
