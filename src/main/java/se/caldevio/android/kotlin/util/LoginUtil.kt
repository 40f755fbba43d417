package se.caldevio.android.kotlin.util

import android.content.Context
import io.reactivex.rxjava3.core.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.dsl.module
import se.caldevio.android.kotlin.api.model.APIError

/**
 * Login and session helpers for injection; the work is done by the static
 * [se.caldevio.android.utils.LoginUtil].
 */
class LoginUtil : KoinComponent {
    companion object {
        val module = module {
            single { LoginUtil() }
        }
    }

    private val context: Context by inject()

    fun checkForActiveSession(callback: (Boolean) -> Unit) =
        se.caldevio.android.utils.LoginUtil.checkForActiveSession { callback(it == true) }

    /**
     * Emits false instead of failing when the session is not active.
     */
    fun rxCheckForActiveSession(): Single<Boolean> = Single.create { emitter ->
        se.caldevio.android.utils.LoginUtil.rxCheckForActiveSession().subscribe(emitter::onSuccess, emitter::onError)
    }

    fun createKrySession(token: String, onSuccess: (Boolean) -> Unit, onError: (APIError) -> Unit) =
        se.caldevio.android.utils.LoginUtil.createKrySession(token, { onSuccess(it == true) }, { onError(it) })

    /**
     * [deliberate] is false when the app logs out on its own (idle timeout): auto-login then
     * stays on.
     */
    fun logout(deliberate: Boolean = true) = se.caldevio.android.utils.LoginUtil.logout(context, deliberate)

    fun showInputPasswordDialog(context: Context, title: String, info: String, cancelable: Boolean, callback: (String?) -> Unit) =
        se.caldevio.android.utils.LoginUtil.showInputPasswordDialog(context, title, info, cancelable) { callback(it) }

    fun postNotificationToken(token: String) = se.caldevio.android.utils.LoginUtil.postNotificationToken(token)

    fun postNotificationTokenDeviceRecovery(token: String, deviceId: String) =
        se.caldevio.android.utils.LoginUtil.postNotificationTokenDeviceRecovery(token, deviceId)
}
