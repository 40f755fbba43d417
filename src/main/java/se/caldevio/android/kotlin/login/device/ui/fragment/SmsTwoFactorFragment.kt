package se.caldevio.android.kotlin.login.device.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.caldevio.android.R
import se.caldevio.android.kotlin.login.device.DeviceRegisterViewModel
import se.caldevio.android.kotlin.login.device.ui.SignupFragment
import se.caldevio.android.kotlin.util.Language

/**
 * The second registration step: the code sent by SMS to the phone number. A code read from the
 * SMS is filled in by the view model; the number can be edited from here.
 */
class SmsTwoFactorFragment : Fragment(), SignupFragment {
    private val viewModel: DeviceRegisterViewModel by activityViewModel()
    private val language: Language by inject()

    private var codeInput: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sms_two_factor, container, false)
        view.findViewById<TextView>(R.id.smsTwoFactorTitle).text =
            language.getString("device_register_code_title").replace("{phone_number}", viewModel.phoneNumber)
        val edit = view.findViewById<Button>(R.id.editPhoneNumberButton)
        edit.text = language.getString("device_register_edit_phone")
        edit.setOnClickListener { viewModel.editPhoneNumber() }
        codeInput = view.findViewById<EditText>(R.id.twoFactorCodeInput).apply {
            doAfterTextChanged { text ->
                val code = text.toString().trim()
                if (code != viewModel.twoFactorCode) viewModel.onTwoFactorCodeChanged(code)
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Shows a code the SMS retriever filled in while this step was in the background.
        codeInput?.let { if (it.text.toString() != viewModel.twoFactorCode) it.setText(viewModel.twoFactorCode) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        codeInput = null
    }

    override fun ready(): Boolean = CODE.matches(viewModel.twoFactorCode)

    override fun submit() {
        if (ready()) viewModel.submitTwoFactorCode()
    }

    companion object {
        private val CODE = Regex("\\d{4,8}")
    }
}
