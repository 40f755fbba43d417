package se.caldevio.android.kotlin.accountrecovery.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.accountrecovery.api.AccountRecoveryAPI
import se.caldevio.android.kotlin.devicerecovery.DeviceRegister
import se.caldevio.android.kotlin.devicerecovery.ui.DeviceRecoveryActivity
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Hosts the trusted-device password step and turns each view-model action into navigation or an
 * error message.
 */
class TrustedDevicePasswordScreenFragment : ScreenFragment() {
    companion object {
        /** Set for a new device's registration: the identity check then registers this device. */
        const val ARG_DEVICE_REGISTER = "device_register"

        fun create(extras: Bundle?): TrustedDevicePasswordScreenFragment =
            TrustedDevicePasswordScreenFragment().apply {
                arguments = extras
            }
    }

    override fun instantiateViewModel(): TrustedDevicePasswordViewModel =
        TrustedDevicePasswordViewModel(AccountRecoveryAPI())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Without a context no view is returned and no observer is attached, because the Ixsafen
        // intent below needs one.
        val context = context ?: return view
        (viewModel as? TrustedDevicePasswordViewModel)?.uiAction?.observe(viewLifecycleOwner) {
            when (it) {
                is TrustedDevicePasswordViewModel.UIAction.Relaunch -> {
                    AppManager.get().relaunch(true)
                }
                is TrustedDevicePasswordViewModel.UIAction.LaunchIxsafen -> {
                    // The SDK token, applicant id and submit endpoint all come from the server
                    // response carried by the action.
                    val intent = DeviceRecoveryActivity.intent(
                        context,
                        ixsafenToken = it.body.ixsafen.sdkToken,
                        ixsafenApplicantId = it.body.ixsafen.applicantId,
                        deviceRegister = arguments?.getParcelable<DeviceRegister>(ARG_DEVICE_REGISTER),
                        submitEndpoint = it.body.submitEndpoint
                    )
                    startActivity(intent)
                }
                is TrustedDevicePasswordViewModel.UIAction.Error -> {
                    // Errors without a vlError are dropped and show nothing.
                    it.error.vlError?.let { vlError -> showError(vlError) }
                }
            }
        }

        return view
    }
}
