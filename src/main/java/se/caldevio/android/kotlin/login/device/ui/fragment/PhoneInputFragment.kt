/*
 * Shows the phone-number step: two inputs filled from the activity's DeviceRegisterViewModel,
 * whose text changes are passed back to it, trimmed, through onPhoneNumberChanged. ready and
 * submit read only the view model's values, checked against two patterns, and submit calls
 * submitPhoneNumber only when they pass.
 */
package se.caldevio.android.kotlin.login.device.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * The first registration step: the phone number, with its country code, that the SMS code goes to.
 */
class PhoneInputFragment : Fragment(), SignupFragment {
    /**
     * Scoped to the hosting activity, so the entered numbers outlive this fragment's view.
     */
    private val viewModel: DeviceRegisterViewModel by activityViewModel()
    private val language: Language by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_phone_input, container, false)
        view.findViewById<TextView>(R.id.phoneInputTitle).text = language.getString("device_register_phone_title")
        val countryCode = view.findViewById<EditText>(R.id.countryCodeInput)
        val phoneNumber = view.findViewById<EditText>(R.id.phoneNumberInput)
        // Filled before the watchers are attached, so setting the text does not call
        // onPhoneNumberChanged.
        countryCode.setText(viewModel.countryCode)
        phoneNumber.setText(viewModel.phoneNumber)
        // A change in either field sends both values, trimmed: " +46 " arrives as "+46".
        val onChange = { _: Any? ->
            viewModel.onPhoneNumberChanged(countryCode.text.toString().trim(), phoneNumber.text.toString().trim())
        }
        countryCode.doAfterTextChanged(onChange)
        phoneNumber.doAfterTextChanged(onChange)
        return view
    }

    /**
     * Checks the view model's values, not the fields' text.
     */
    override fun ready(): Boolean = isValid(viewModel.countryCode, viewModel.phoneNumber)

    override fun submit() {
        if (ready()) viewModel.submitPhoneNumber()
    }

    companion object {
        /**
         * matches needs the whole string to fit: "+46" and "0046" pass, "+46123" (five digits)
         * fails; "070 123 45" passes, "12345" fails.
         */
        private val COUNTRY_CODE = Regex("\\+?\\d{1,4}")
        private val PHONE_NUMBER = Regex("[\\d ]{6,15}")

        /**
         * A country code of 1 to 4 digits (an optional leading +) and a number of 6 to 15 digits
         * and spaces.
         */
        fun isValid(countryCode: String, phoneNumber: String): Boolean =
            COUNTRY_CODE.matches(countryCode) && PHONE_NUMBER.matches(phoneNumber)
    }
}
