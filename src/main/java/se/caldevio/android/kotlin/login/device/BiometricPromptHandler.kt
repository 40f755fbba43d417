/*
 * Turns BiometricPrompt callbacks into calls on a Listener for success, cancel and error. The
 * listener is nullable, so each callback is dropped once destroy has detached it.
 */
package se.caldevio.android.kotlin.login.device

import androidx.biometric.BiometricPrompt

internal class BiometricPromptHandler(
    var listener: Listener?,
) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        // Only the negative button counts as a cancel; every other error code goes to onError with
        // the platform's message.
        if (errMsgId == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            handleCancel()
        } else {
            handleError(errString)
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        listener?.onSuccess()
    }

    private fun handleCancel() {
        listener?.onCancel()
    }

    private fun handleError(errorMessage: CharSequence? = null) {
        listener?.onError(errorMessage)
    }

    fun destroy() {
        listener = null
    }

    interface Listener {
        fun onSuccess()
        fun onCancel()
        fun onError(errString: CharSequence? = null)
    }
}
