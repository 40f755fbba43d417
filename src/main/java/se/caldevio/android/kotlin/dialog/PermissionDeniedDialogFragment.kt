/*
 * Shows an alert whose title and message are looked up in Language by key. Its positive button
 * opens this app's page in the system settings, and its negative button only closes the dialog.
 * Subclasses change the texts by overriding the two key properties, which onCreateDialog reads
 * each time the dialog is built.
 */
package se.caldevio.android.kotlin.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.koin.android.ext.android.inject
import se.caldevio.android.kotlin.util.Language

/**
 * Tells the user that a permission the app needs was denied, and offers the app's system settings
 * to grant it.
 */
open class PermissionDeniedDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "PermissionDeniedDialogFragment"

        fun show(manager: FragmentManager) {
            PermissionDeniedDialogFragment().show(manager, TAG)
        }
    }

    protected val language: Language by inject()

    /**
     * Open so a subclass can supply its own Language keys. They are read when the dialog is built,
     * not at construction.
     */
    protected open val titleKey = "permission_denied_title"
    protected open val messageKey = "permission_denied_message"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(language.getString(titleKey))
            .setMessage(language.getString(messageKey))
            .setPositiveButton(language.getString("open_settings")) { _, _ -> openAppSettings() }
            .setNegativeButton(language.getString("cancel"), null)
            .create()

    private fun openAppSettings() {
        val context = requireContext()
        // The package Uri built from this app's packageName makes the settings screen open on this
        // app's own details page.
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        )
    }
}
