// Stand-in for the "Ixsafen" identity-capture SDK (com.ixsafen.android.sdk.capture: camera capture of
// an identity document and the face, sent to the vendor's verification service), which is not served.
// Only the public members the app calls. Its capture activity (IxsafenCaptureActivity) has no camera
// or verification service here: it "captures" a plain placeholder and reports success.
package com.ixsafen.android.sdk.capture

import android.content.Context
import com.ixsafen.android.sdk.capture.model.NFCOptions
import com.ixsafen.android.sdk.capture.ui.options.FlowStep

/**
 * What one capture flow runs: its steps, the SDK token that authorises its uploads, and NFC.
 */
class IxsafenConfig private constructor(
    val sdkToken: String,
    val flowSteps: Array<FlowStep>,
    val nfcOptions: NFCOptions
) {

    class Builder internal constructor(@Suppress("unused") private val context: Context) {
        private var sdkToken: String? = null
        private var flowSteps: Array<FlowStep> = arrayOf(FlowStep.CAPTURE_DOCUMENT, FlowStep.CAPTURE_FACE)
        private var nfcOptions: NFCOptions = NFCOptions.Disabled

        fun withSDKToken(token: String): Builder = apply { sdkToken = token }

        fun withCustomFlow(steps: Array<FlowStep>): Builder = apply { flowSteps = steps }

        fun withNFC(options: NFCOptions): Builder = apply { nfcOptions = options }

        /**
         * A flow can't run without its SDK token.
         */
        fun build(): IxsafenConfig {
            val token = sdkToken ?: throw IllegalStateException("An SDK token is required")
            return IxsafenConfig(token, flowSteps, nfcOptions)
        }
    }

    companion object {
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context)
    }
}
