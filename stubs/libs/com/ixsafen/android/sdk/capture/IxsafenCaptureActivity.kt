// Stand-in for the "Ixsafen" identity-capture SDK (com.ixsafen.android.sdk.capture: camera capture of
// an identity document and the face, sent to the vendor's verification service), which is not served.
// Only the public members the app calls. Its capture activity (IxsafenCaptureActivity) has no camera
// or verification service here: it "captures" a plain placeholder and reports success.
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The capture screen. There is no camera and no verification service here, so it ends at once
 * with a placeholder capture: RESULT_OK. Needs an <activity> entry in the app manifest.
 */
class IxsafenCaptureActivity : Activity() {

    companion object {
        const val EXTRA_SDK_TOKEN = "ixsafen.sdk_token"
        const val EXTRA_STEPS = "ixsafen.steps"
        const val EXTRA_ERROR = "ixsafen.error"
        const val EXTRA_EXIT_CODE = "ixsafen.exit_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra(EXTRA_SDK_TOKEN).isNullOrEmpty()) {
            setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_ERROR, "Missing SDK token"))
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }
}
