/*
 * Runs a BankID signing step inside a flex flow. The view model is built from the start call in
 * the fragment's arguments plus the flex context, and the fragment reacts to its actions and
 * states. A launch action hides the info text and opens BankID with the given URL. An unavailable
 * action shows a localized message instead. Finish closes the fragment and hands any navigation to
 * the flex view model. Loading states drive the shared loading indicator, errors open a dialog
 * whose result closes the fragment, and the action bar stays hidden until close.
 */
package se.caldevio.android.kotlin.flex.nodes.bankidsigning

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.reflect.TypeToken
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.caldevio.android.databinding.FragmentBankidSigningBinding
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.login.bankid.BankIdController
import se.caldevio.android.kotlin.util.Language

class BankIdSigningFragment : FlexFragment<FlexFragmentData.BankIdSigning>(), SimpleDialogFragment.Listener {

    private var _binding: FragmentBankidSigningBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * The parameters are resolved lazily on first access, which happens in onCreateView, so
     * arguments must already be set, as create does.
     */
    private val viewModel: BankIdSigningViewModel by viewModel {
        parametersOf(this@BankIdSigningFragment.args().startCall, flexContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentBankidSigningBinding.inflate(inflater, container, false)
        val view = binding.root

        // Observing with viewLifecycleOwner stops delivery after onDestroyView, so handlers never
        // reach the nulled binding.
        viewModel.uiAction.observe(viewLifecycleOwner) { event ->
            when (event) {
                is BankIdSigningViewModel.UIAction.LaunchBankId -> handleBankIdAvailable(event.url)
                is BankIdSigningViewModel.UIAction.BankIdUnavailable -> handleBankIdUnavailable()
                is BankIdSigningViewModel.UIAction.Finish -> onPollingComplete(event.navigation)
            }
        }

        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UIState.Idle -> flexViewModel?.hideLoading()
                is UIState.Loading -> flexViewModel?.showLoading()
                is UIState.Error -> {
                    flexViewModel?.hideLoading()
                    showError(
                        message = state.message,
                        title = state.title,
                        buttonText = state.buttonText
                    )
                }
            }
        }

        flexViewModel?.hideActionBar()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including when the user comes back from the BankID app that
        // handleBankIdAvailable opened.
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    /**
     * Returning true consumes the back press, so only this fragment is removed instead of the
     * default back handling running.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    private fun onPollingComplete(navigation: FlexNavigation?) {
        // Closing first restores the action bar before any navigation runs; a null navigation just
        // closes the step.
        close()

        if (navigation != null) {
            flexViewModel?.handleNavigation(navigation)
        }
    }

    private fun handleBankIdAvailable(url: String) {
        binding.bankIdText.gone()

        BankIdController.startBankId(
            activity = requireActivity(),
            data = Uri.parse(url)
        )
    }

    private fun handleBankIdUnavailable() {
        binding.bankIdText.text = language.getString("bankid_signing.external_message")
        binding.bankIdText.visible()
    }

    fun close() {
        flexViewModel?.showActionBar()
        // Allowing state loss lets the removal happen even after state was saved, such as when a
        // result arrives while paused.
        this@BankIdSigningFragment.parentFragmentManager.beginTransaction().remove(this@BankIdSigningFragment).commitAllowingStateLoss()
    }

    private fun showError(message: String?, title: String?, buttonText: String?) {
        // A null buttonText falls back to the localized "ok" string.
        SimpleDialogFragment.show(childFragmentManager, TAG, title, message, buttonText ?: language.getString("ok"))
    }

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        // Both positive and negative dialog results close the fragment.
        close()
    }

    companion object {

        fun create(data: FlexFragmentData.BankIdSigning): BankIdSigningFragment {
            return BankIdSigningFragment().apply {
                arguments = Bundle().apply {
                    // The data is stored as a JSON string under "fragment_params", serialized with
                    // an explicit TypeToken for the BankIdSigning type.
                    putString(
                        "fragment_params",
                        GsonInstance.default.toJson(data, object : TypeToken<FlexFragmentData.BankIdSigning>() {}.type)
                    )
                }
            }
        }
    }

}
