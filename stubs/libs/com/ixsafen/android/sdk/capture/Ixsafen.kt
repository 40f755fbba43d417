// Stand-in for the "Ixsafen" identity-capture SDK (com.ixsafen.android.sdk.capture: camera capture of
// an identity document and the face, sent to the vendor's verification service), which is not served.
// Only the public members the app calls. Its capture activity (IxsafenCaptureActivity) has no camera
// or verification service here: it "captures" a plain placeholder and reports success.
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Intent
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.upload.Captures

/**
 * The capture client: starts the capture activity for a config and turns its result into a call
 * on an [IxsafenResultListener].
 */
interface Ixsafen {

    interface IxsafenResultListener {
        fun userCompleted(captures: Captures)
        fun userExited(exitCode: ExitCode)
        fun onError(exception: IxsafenException)
    }

    fun createIntent(config: IxsafenConfig): Intent

    fun startActivityForResult(activity: Activity, requestCode: Int, config: IxsafenConfig)

    fun handleActivityResult(resultCode: Int, data: Intent?, listener: IxsafenResultListener)
}
