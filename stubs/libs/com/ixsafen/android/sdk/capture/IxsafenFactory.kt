// Stand-in for the "Ixsafen" identity-capture SDK (com.ixsafen.android.sdk.capture: camera capture of
// an identity document and the face, sent to the vendor's verification service), which is not served.
// Only the public members the app calls. Its capture activity (IxsafenCaptureActivity) has no camera
// or verification service here: it "captures" a plain placeholder and reports success.
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.upload.Captures

class IxsafenFactory private constructor(context: Context) {

    val client: Ixsafen = Client(context.applicationContext ?: context)

    companion object {
        @JvmStatic
        fun create(context: Context): IxsafenFactory = IxsafenFactory(context)
    }

    private class Client(private val context: Context) : Ixsafen {

        override fun createIntent(config: IxsafenConfig): Intent =
            Intent(context, IxsafenCaptureActivity::class.java)
                .putExtra(IxsafenCaptureActivity.EXTRA_SDK_TOKEN, config.sdkToken)
                .putExtra(IxsafenCaptureActivity.EXTRA_STEPS, config.flowSteps.map { it.name }.toTypedArray())

        override fun startActivityForResult(activity: Activity, requestCode: Int, config: IxsafenConfig) {
            activity.startActivityForResult(createIntent(config), requestCode)
        }

        /**
         * The capture activity's result: a completed (placeholder) capture, an error (an error
         * extra) or an exit, with the exit code it gives (the user left, by default).
         */
        override fun handleActivityResult(resultCode: Int, data: Intent?, listener: Ixsafen.IxsafenResultListener) {
            if (resultCode == Activity.RESULT_OK) {
                listener.userCompleted(Captures())
                return
            }
            val error = data?.getStringExtra(IxsafenCaptureActivity.EXTRA_ERROR)
            if (error != null) {
                listener.onError(IxsafenException(error))
                return
            }
            val exitCode = data?.getStringExtra(IxsafenCaptureActivity.EXTRA_EXIT_CODE)
                ?.let { ExitCode.valueOf(it) } ?: ExitCode.USER_LEFT_ACTIVITY
            listener.userExited(exitCode)
        }
    }
}
