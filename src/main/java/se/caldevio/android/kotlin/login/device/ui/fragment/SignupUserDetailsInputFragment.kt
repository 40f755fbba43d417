package se.caldevio.android.kotlin.login.device.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.caldevio.android.R
import se.caldevio.android.kotlin.login.device.DeviceRegisterViewModel
import se.caldevio.android.kotlin.login.device.ui.SignupFragment
import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm
import se.caldevio.android.kotlin.userdetails.ui.fragment.UserDetailsInputFragment

/**
 * The last registration step of a new user: the server's user details form, shown by a
 * UserDetailsInputFragment; the registration is sent again with the answers.
 */
class SignupUserDetailsInputFragment : Fragment(), SignupFragment, UserDetailsForm.Listener {
    private val viewModel: DeviceRegisterViewModel by activityViewModel()

    private val form: UserDetailsForm?
        get() = (childFragmentManager.findFragmentById(R.id.userDetailsContainer) as? UserDetailsInputFragment)?.form

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_signup_user_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.userDetailsContainer, UserDetailsInputFragment.newInstance(arguments?.getParcelable(FORM)))
                .commitNow()
        }
        form?.listener = this
    }

    override fun onDestroyView() {
        form?.listener = null
        super.onDestroyView()
    }

    override fun didUpdate() = viewModel.onUserDetailsChanged()

    override fun ready(): Boolean = form?.ready() ?: false

    override fun submit() {
        form?.takeIf { it.ready() }?.let(viewModel::submitUserDetails)
    }

    companion object {
        private const val FORM = "user_details_form"

        fun newInstance(userDetailsForm: UserDetailsForm) = SignupUserDetailsInputFragment().apply {
            arguments = Bundle().apply { putParcelable(FORM, userDetailsForm) }
        }
    }
}
