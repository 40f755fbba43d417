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
 * The password step of a new device: like the trusted one, but the identity check that may follow
 * registers this device with the phone number and code it was verified with.
 */
class UntrustedPasswordScreenFragment : ScreenFragment() {
    companion object {
        const val ARG_DEVICE_REGISTER = "device_register"

        fun create(extras: Bundle?): UntrustedPasswordScreenFragment =
            UntrustedPasswordScreenFragment().apply {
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
        val context = context ?: return view
        val deviceRegister = arguments?.getParcelable<DeviceRegister>(ARG_DEVICE_REGISTER)
        (viewModel as? TrustedDevicePasswordViewModel)?.uiAction?.observe(viewLifecycleOwner) {
            when (it) {
                is TrustedDevicePasswordViewModel.UIAction.Relaunch -> AppManager.get().relaunch(true)
                is TrustedDevicePasswordViewModel.UIAction.LaunchIxsafen -> startActivity(
                    DeviceRecoveryActivity.intent(
                        context,
                        ixsafenToken = it.body.ixsafen.sdkToken,
                        ixsafenApplicantId = it.body.ixsafen.applicantId,
                        deviceRegister = deviceRegister,
                        submitEndpoint = it.body.submitEndpoint
                    )
                )
                is TrustedDevicePasswordViewModel.UIAction.Error -> it.error.vlError?.let { vlError -> showError(vlError) }
            }
        }
        return view
    }
}
