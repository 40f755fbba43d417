// Stand-in for the "Ixsafen" identity-capture SDK (com.ixsafen.android.sdk.capture: camera capture of
// an identity document and the face, sent to the vendor's verification service), which is not served.
// Only the public members the app calls. Its capture activity (IxsafenCaptureActivity) has no camera
// or verification service here: it "captures" a plain placeholder and reports success.
package com.ixsafen.android.sdk.capture.ui.options

/**
 * The capture steps a custom flow runs, in order.
 */
enum class FlowStep {
    CAPTURE_DOCUMENT,
    CAPTURE_FACE
}
