package se.caldevio.android.kotlin.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.koin.dsl.module

/**
 * Asks for one runtime permission and calls back with the answer. BaseActivity hands every
 * permission result to the ResultHandler, which passes it to this manager.
 */
class PermissionsManager {

    enum class Permission(val manifestName: String) {
        CAMERA(Manifest.permission.CAMERA),
        COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    }

    enum class PermissionResult {
        GRANTED,
        DENIED,

        /**
         * The request was interrupted before the user answered (empty results), or there was no
         * activity to ask from.
         */
        CANCELLED,
    }

    fun interface ResultHandler {
        fun handle(requestCode: Int, grantResults: IntArray)
    }

    private val pending = mutableMapOf<Int, (PermissionResult) -> Unit>()
    private var nextRequestCode = FIRST_REQUEST_CODE

    /**
     * A permission already granted answers at once, without asking.
     */
    fun requestPermissions(activity: Activity?, permission: Permission, callback: (PermissionResult) -> Unit) {
        if (activity == null) {
            callback(PermissionResult.CANCELLED)
            return
        }
        if (ContextCompat.checkSelfPermission(activity, permission.manifestName) == PackageManager.PERMISSION_GRANTED) {
            callback(PermissionResult.GRANTED)
            return
        }
        val requestCode = nextRequestCode
        // Request codes must fit in 16 bits; the range restarts well below that.
        nextRequestCode = if (nextRequestCode >= LAST_REQUEST_CODE) FIRST_REQUEST_CODE else nextRequestCode + 1
        pending[requestCode] = callback
        ActivityCompat.requestPermissions(activity, arrayOf(permission.manifestName), requestCode)
    }

    /**
     * Results for request codes this manager did not use are ignored.
     */
    fun handle(requestCode: Int, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        callback(
            when {
                grantResults.isEmpty() -> PermissionResult.CANCELLED
                grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> PermissionResult.GRANTED
                else -> PermissionResult.DENIED
            }
        )
    }

    companion object {
        // Clear of PermissionsUtil's fixed codes 4711 and 4712.
        private const val FIRST_REQUEST_CODE = 5000
        private const val LAST_REQUEST_CODE = 5999

        val module = module {
            single { PermissionsManager() }
            single { ResultHandler(get<PermissionsManager>()::handle) }
        }
    }
}
