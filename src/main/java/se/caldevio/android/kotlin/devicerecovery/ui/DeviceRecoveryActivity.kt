/*
 * Drives a device-recovery screen from a status held in the shared DeviceRecoveryManager
 * singleton, with a different icon, text and button action for each status. Callers build the
 * launch Intent with intent(). onCreate copies its extras into fields and copies the state into
 * the manager. While the activity is resumed it subscribes to the manager's loading, state and
 * submission-completed streams on the main thread, and onPause disposes them. Tapping the button
 * on NONE starts Ixsafen capture, whose result flows through onActivityResult and userCompleted
 * into an upload; a successful submission sets PENDING, which starts a ten-second polling timer.
 */
package se.caldevio.android.kotlin.devicerecovery.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.Ixsafen
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.IxsafenFactory
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.model.NFCOptions
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.upload.Captures

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import java.util.Locale
import java.util.Timer

import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityDeviceRecoveryBinding
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.devicerecovery.DeviceRecoveryManager
import se.caldevio.android.kotlin.devicerecovery.DeviceRegister
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompleted
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompletedSuccessfully
import se.caldevio.android.kotlin.devicerecovery.event.DeviceRecoverySubmissionCompletedWithError
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.dynamicbranding.style.button.KryButtonStyle
import se.caldevio.android.kotlin.tracker.RecoveryRequestRecoveryCompleted
import se.caldevio.android.kotlin.tracker.RecoveryRequestRecoveryStarted
import se.caldevio.android.kotlin.tracker.RecoveryRequestRecoveryStatusViewed
import se.caldevio.android.kotlin.tracker.RecoveryRequestSupportContacted
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.tracker.StructuredEvent
import se.caldevio.android.utils.AlertUtil
import se.caldevio.android.kotlin.util.nullOrEmpty

/**
 * Screen for recovering access to a device. NONE starts Ixsafen identity capture, PENDING waits and
 * polls for a decision, APPROVED relaunches the app, and DENIED offers contact with support.
 */
class DeviceRecoveryActivity : BaseActivity(), View.OnClickListener, Ixsafen.IxsafenResultListener,
    SimpleDialogFragment.Listener {

    companion object {

        /**
         * This code is matched in onActivityResult to route results back to the Ixsafen client.
         */
        const val REQUEST_IXSAFEN = 1
        /**
         * Extra keys written by intent() and read back by onCreate; both sides must use the same
         * constant.
         */
        private const val ARG_DEVICE_RECOVERY_STATE = "device_recovery_state"
        private const val ARG_IXSAFEN_TOKEN = "ixsafen_token"
        private const val ARG_IXSAFEN_APPLICANT_ID = "ixsafen_applicant_id"
        private const val ARG_DEVICE_REGISTER = "device_register"
        private const val ARG_IXSAFEN_SUBMIT_ENDPOINT = "ixsafen_submit_endpoint"

        /**
         * Shared by the retry dialog's show call, its duplicate check and onSimpleDialogResult, so
         * all three must stay in sync.
         */
        private const val TAG_UPLOAD_DEVICE_RECOVERY = "upload_device_recovery"

        @Suppress("unused")
        private const val TAG = "DeviceRecoveryActivity"

        /**
         * Every argument is optional, and an omitted one simply leaves its extra out. onCreate
         * then leaves the matching field null, or keeps the manager's current state.
         */
        fun intent(
            context: Context,
            deviceRecoveryState: DeviceRecoveryWaitingState? = null,
            ixsafenToken: String? = null,
            ixsafenApplicantId: String? = null,
            deviceRegister: DeviceRegister? = null,
            submitEndpoint: String? = null,
        ) = Intent(context, DeviceRecoveryActivity::class.java).apply {
            if (deviceRecoveryState != null)
                putExtra(ARG_DEVICE_RECOVERY_STATE, deviceRecoveryState)
            // A null or empty token is not stored, so ixsafenToken stays null and both
            // launchIxsafen and uploadDeviceRecovery then do nothing.
            if (!(ixsafenToken).nullOrEmpty())
                putExtra(ARG_IXSAFEN_TOKEN, ixsafenToken)
            if (!ixsafenApplicantId.nullOrEmpty())
                putExtra(ARG_IXSAFEN_APPLICANT_ID, ixsafenApplicantId)
            if (deviceRegister != null)
                putExtra(ARG_DEVICE_REGISTER, deviceRegister)
            // Only null is filtered here, so an empty endpoint string is still passed on and later
            // counts as present in uploadDeviceRecovery.
            if (submitEndpoint != null)
                putExtra(ARG_IXSAFEN_SUBMIT_ENDPOINT, submitEndpoint)
            // NEW_TASK together with CLEAR_TASK clears any existing task before starting, so this
            // screen becomes the root of a fresh task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private lateinit var binding: ActivityDeviceRecoveryBinding

    /**
     * Together with submitEndpoint, its presence decides which DeviceRecoveryManager submit method
     * uploadDeviceRecovery calls.
     */
    private var deviceRegister: DeviceRegister? = null

    private var ixsafenToken: String? = null
    private var ixsafenApplicantId: String? = null

    /**
     * Created in launchIxsafen and kept so that onActivityResult can pass the capture result to
     * the same client.
     */
    private var ixsafenClient: Ixsafen? = null

    /**
     * Assigned in onResume and disposed in onPause, so updates reach this screen only while it is
     * resumed.
     */
    private var deviceRecoveryStateDisposable: Disposable? = null
    private var loadingStateDisposable: Disposable? = null
    private var deviceRecoveryCompletedDisposable: Disposable? = null

    private var submitEndpoint: String? = null

    /**
     * Non-null only while polling; pollForState uses this to avoid starting a second timer.
     */
    private var pollingTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceRecoveryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When present, the extra overwrites the singleton's state for everyone else who reads the
        // manager. When absent, the screen shows whatever state the manager already holds.
        if (intent.hasExtra(ARG_DEVICE_RECOVERY_STATE)) {
            DeviceRecoveryManager.get().deviceRecoveryState =
                intent.getParcelableExtra(ARG_DEVICE_RECOVERY_STATE)!!
        }

        if (intent.hasExtra(ARG_IXSAFEN_TOKEN)) {
            ixsafenToken = intent.getStringExtra(ARG_IXSAFEN_TOKEN)
        }

        if (intent.hasExtra(ARG_IXSAFEN_APPLICANT_ID)) {
            ixsafenApplicantId = intent.getStringExtra(ARG_IXSAFEN_APPLICANT_ID)
        }

        if (intent.hasExtra(ARG_DEVICE_REGISTER)) {
            deviceRegister = intent.getParcelableExtra(ARG_DEVICE_REGISTER)
        }

        if (intent.hasExtra(ARG_IXSAFEN_SUBMIT_ENDPOINT)) {
            submitEndpoint = intent.getStringExtra(ARG_IXSAFEN_SUBMIT_ENDPOINT)
        }

        // setupUI runs here and again in onResume for the same state; the pollingTimer guard keeps
        // a PENDING state from starting two timers.
        val deviceRecoveryState = DeviceRecoveryManager.get().deviceRecoveryState
        setupUI(deviceRecoveryState)

        binding.progressBar.indeterminateTintList =
            ColorStateList.valueOf(ColorReference.primary)

        binding.mainButton.apply {
            setOnClickListener(this@DeviceRecoveryActivity)
            typeface = appFont.bold
            applyCustomStyle(KryButtonStyle.Next)
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscriptions are made before the state is read, so an emission that arrives during
        // onResume still re-renders the screen.
        subscribeToLoadingStateUpdates()
        subscribeToDeviceRecoveryStateUpdates()
        subscribeToDeviceRecoveryCompletedUpdates()
        val currentState = DeviceRecoveryManager.get().deviceRecoveryState
        // NONE is not tracked; for the other statuses the enum name is lowercased, so APPROVED is
        // tracked as "approved".
        when (val status = currentState.status) {
            DeviceRecoveryWaitingState.Status.PENDING,
            DeviceRecoveryWaitingState.Status.APPROVED,
            DeviceRecoveryWaitingState.Status.DENIED -> {
                SnowplowTracker.get().track(
                    RecoveryRequestRecoveryStatusViewed(status.name.lowercase(Locale.ROOT))
                )
            }
            else -> {
            }
        }
        // Re-renders on each resume, which restarts polling if the status is still PENDING after
        // onPause stopped it.
        setupUI(DeviceRecoveryManager.get().deviceRecoveryState)
    }

    override fun onPause() {
        super.onPause()
        loadingStateDisposable?.dispose()
        deviceRecoveryStateDisposable?.dispose()
        deviceRecoveryCompletedDisposable?.dispose()
        // Polling stops on every pause, whatever the status, so no fetches run while the screen is
        // in the background.
        pollForState(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ixsafen results go to the client, which reports back through userCompleted, onError or
        // userExited; returning skips the base handling.
        if (requestCode == REQUEST_IXSAFEN) {
            ixsafenClient?.handleActivityResult(
                resultCode,
                data,
                this@DeviceRecoveryActivity
            )

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.mainButton -> mainButtonClicked()
        }
    }

    /**
     * Positive answer on the retry dialog submits again with the same data; negative only hides
     * the loading overlay and re-enables the button.
     */
    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            TAG_UPLOAD_DEVICE_RECOVERY -> when (positive) {
                true -> uploadDeviceRecovery()
                false -> showLoading(false)
            }
        }
    }

    /**
     * The captures themselves are not used; the upload sends the applicant id and token that came
     * in through the launch Intent.
     */
    override fun userCompleted(captures: Captures) {
        uploadDeviceRecovery()
    }

    override fun onError(exception: IxsafenException) {
    }

    override fun userExited(exitCode: ExitCode) {
    }

    /**
     * Disabling the button while loading means the user cannot start a second launch, upload or
     * contact action until IDLE arrives.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            binding.loadingScreen.visibility = View.VISIBLE
            binding.mainButton.isEnabled = false
        } else {
            binding.loadingScreen.visibility = View.GONE
            binding.mainButton.isEnabled = true
        }
    }

    /**
     * Errors are only printed; after an error the Rx subscription ends, so no more updates arrive
     * until the next onResume subscribes again.
     */
    private fun subscribeToLoadingStateUpdates() {
        loadingStateDisposable = DeviceRecoveryManager.get()
            .loadingStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onDeviceRecoveryManagerLoadingState,
                { error -> error.printStackTrace() }
            )
    }

    /**
     * Each state emission goes straight to setupUI, which also starts or stops polling for that
     * state.
     */
    private fun subscribeToDeviceRecoveryStateUpdates() {
        deviceRecoveryStateDisposable = DeviceRecoveryManager.get()
            .deviceRecoveryStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::setupUI,
                { error -> error.printStackTrace() }
            )
    }

    private fun subscribeToDeviceRecoveryCompletedUpdates() {
        deviceRecoveryCompletedDisposable = DeviceRecoveryManager.get()
            .deviceRecoveryCompletedSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onDeviceRecoverySubmissionCompleted,
                { error -> error.printStackTrace() }
            )
    }

    /**
     * The action depends on the manager's current status, not on the button text, so the text and
     * the action stay consistent only as long as setupUI has run for that status.
     */
    private fun mainButtonClicked() {
        val currentState = DeviceRecoveryManager.get().deviceRecoveryState
        when (currentState.status) {
            DeviceRecoveryWaitingState.Status.NONE -> launchIxsafen()
            DeviceRecoveryWaitingState.Status.PENDING -> contactSupport(
                RecoveryRequestSupportContacted(
                    recoveryStatus = "pending"
                )
            )
            DeviceRecoveryWaitingState.Status.APPROVED -> {
                SnowplowTracker.get().track(RecoveryRequestRecoveryCompleted)
                AppManager.get().relaunch(
                    true
                )
            }
            // The tracked status for DENIED is "refused", not the lowercased enum name that
            // onResume tracks.
            DeviceRecoveryWaitingState.Status.DENIED -> contactSupport(
                RecoveryRequestSupportContacted(
                    recoveryStatus = "refused"
                )
            )
        }
    }

    /**
     * Each branch sets polling, the button background, the button text and the info view. PENDING
     * is the only status that polls, so moving to any other status stops the timer.
     */
    private fun setupUI(deviceRecoveryState: DeviceRecoveryWaitingState) {
        when (deviceRecoveryState.status) {
            DeviceRecoveryWaitingState.Status.NONE -> {
                pollForState(false)
                binding.mainButton.background = dynamicDrawable.nextButtonBg()
                binding.mainButton.text =
                    language.getString("device_recovery_waiting_room_signin_button")
                binding.imageInfoView.setup(
                    R.drawable.mini_id_card,
                    language.getString("device_recovery_ixsafen_verify_title"),
                    language.getString("device_recovery_ixsafen_verify_info")
                )
            }
            DeviceRecoveryWaitingState.Status.PENDING -> {
                pollForState(true)
                binding.mainButton.background = dynamicDrawable.primaryButtonBg()

                binding.mainButton.text =
                    language.getString("device_recovery_waiting_room_contact_button")
                binding.imageInfoView.setup(
                    R.drawable.clock_icon,
                    language.getString("device_recovery_waiting_room_pending_title"),
                    language.getString("device_recovery_waiting_room_pending_message")
                )
            }
            DeviceRecoveryWaitingState.Status.APPROVED -> {
                pollForState(false)
                binding.mainButton.background = dynamicDrawable.nextButtonBg()
                binding.mainButton.text =
                    language.getString("ixsafen_verified_action")
                binding.imageInfoView.setup(
                    R.drawable.check_icon,
                    language.getString("device_recovery_waiting_room_approved_title"),
                    language.getString("device_recovery_waiting_room_approved_message")
                )
            }
            DeviceRecoveryWaitingState.Status.DENIED -> {
                pollForState(false)
                binding.mainButton.background = dynamicDrawable.primaryButtonBg()

                binding.mainButton.text =
                    language.getString("device_recovery_waiting_room_contact_button")
                binding.imageInfoView.setup(
                    R.drawable.sad_face_icon,
                    language.getString("device_recovery_waiting_room_denied_title"),
                    language.getString("device_recovery_waiting_room_denied_message")
                )
            }
        }
    }

    /**
     * Builds a mailto URI from the localized support address and subject and hands it to whatever
     * app handles ACTION_VIEW.
     */
    private fun contactSupport(event: StructuredEvent) {
        val mailUri = Uri.parse(
            "mailto:" + language.getString("support_email") +
                    "?subject=" + language.getString("support_subject")
        )
        // The event is tracked before the launch attempt, so it is recorded even when no mail app
        // is found.
        SnowplowTracker.get().track(event)
        try {
            val mailIntent = Intent(Intent.ACTION_VIEW)
            mailIntent.data = mailUri
            startActivity(mailIntent)
        } catch (exception: ActivityNotFoundException) {
            AlertUtil.displayAlert(
                this,
                language.getString("error"),
                language.getString("no_email_client_found")
            )
        }
    }

    /**
     * Does nothing when no token was passed in. Each call creates a new client, replacing the
     * stored one, so the result goes to the most recent launch.
     */
    private fun launchIxsafen() {
        ixsafenToken?.let { ixsafenToken ->
            SnowplowTracker.get().track(RecoveryRequestRecoveryStarted)
            ixsafenClient = IxsafenFactory.create(this@DeviceRecoveryActivity).client
            // The flow captures the document first and then the face, with NFC reading turned off.
            val ixsafenConfig = IxsafenConfig.builder(this@DeviceRecoveryActivity)
                .withSDKToken(ixsafenToken)
                .withCustomFlow(arrayOf(FlowStep.CAPTURE_DOCUMENT, FlowStep.CAPTURE_FACE))
                .withNFC(NFCOptions.Disabled)
                .build()

            ixsafenClient?.startActivityForResult(
                this@DeviceRecoveryActivity,
                REQUEST_IXSAFEN,
                ixsafenConfig
            )
        }
    }

    /**
     * Maps the manager's two loading states onto the overlay; it is also called directly to force
     * IDLE when a submission finishes.
     */
    private fun onDeviceRecoveryManagerLoadingState(loadingState: DeviceRecoveryManager.LoadingState) {
        when (loadingState) {
            DeviceRecoveryManager.LoadingState.LOADING -> showLoading(true)
            DeviceRecoveryManager.LoadingState.IDLE -> showLoading(false)
        }
    }

    private fun onDeviceRecoverySubmissionCompletedWithError() {
        // If a retry dialog with this tag is already showing, a second error does not stack
        // another one on top of it.
        if (supportFragmentManager.findFragmentByTag(TAG_UPLOAD_DEVICE_RECOVERY) != null) return
        SimpleDialogFragment.show(
            supportFragmentManager, TAG_UPLOAD_DEVICE_RECOVERY,
            language.getString("error"),
            language.getString("no_connection_message"),
            language.getString("try_again"),
            language.getString("cancel")
        )
    }

    private fun onDeviceRecoverySubmissionCompleted(event: DeviceRecoverySubmissionCompleted) {
        // The overlay is hidden first, so the screen becomes usable again whether the submission
        // succeeded or failed.
        onDeviceRecoveryManagerLoadingState(DeviceRecoveryManager.LoadingState.IDLE)
        if (event is DeviceRecoverySubmissionCompletedSuccessfully) {
            // A successful submission moves the shared state to PENDING with a null second value.
            DeviceRecoveryManager.get().deviceRecoveryState = DeviceRecoveryWaitingState(
                DeviceRecoveryWaitingState.Status.PENDING,
                null
            )
        } else if (event is DeviceRecoverySubmissionCompletedWithError) {
            onDeviceRecoverySubmissionCompletedWithError()
        }
    }

    /**
     * Runs only when both the applicant id and the token are non-null; otherwise the call returns
     * silently without submitting.
     */
    private fun uploadDeviceRecovery() {
        ixsafenApplicantId?.let { ixsafenApplicantId ->
            ixsafenToken?.let { ixsafenToken ->
                val hasApiEndpoint = submitEndpoint != null && deviceRegister != null
                val hasAccessToken = submitEndpoint != null && deviceRegister == null
                if (hasApiEndpoint) {
                    DeviceRecoveryManager.get().submitUntrustedDeviceRecovery(
                        submitEndpoint!!,
                        ixsafenApplicantId,
                        deviceRegister!!,
                        ixsafenToken,
                    )
                } else if (hasAccessToken) {
                    DeviceRecoveryManager.get().submitTrustedDeviceRecovery(
                        submitEndpoint!!,
                        ixsafenApplicantId,
                        ixsafenToken,
                    )
                } else {
                    // Reached whenever submitEndpoint is null, and the register is then
                    // dereferenced with !!.
                    DeviceRecoveryManager.get().submitDeviceRecovery(
                        ixsafenApplicantId,
                        deviceRegister!!,
                        ixsafenToken
                    )
                }
            }
        }
    }

    /**
     * true starts polling once and false stops it; repeated calls with the same value have no
     * further effect.
     */
    private fun pollForState(poll: Boolean) {
        if (poll) {
            if (pollingTimer != null) return
            pollingTimer = Timer()
            // An initial delay of 0 runs the first fetch at once, then every 10 * 1000 = 10,000 ms
            // on the Timer's own background thread.
            pollingTimer?.scheduleAtFixedRate(FetchDeviceRecoveryState(), 0, 10 * 1000L)
        } else {
            // A cancelled Timer cannot schedule tasks again, so the field is cleared and the next
            // pollForState(true) creates a new one.
            pollingTimer?.cancel()
            pollingTimer = null
        }
    }
}
