/*
 * Turns screen-state actions from an ActionViewModel into Android side effects: starting
 * activities, showing dialogs, updating session and device state, or passing work back to the
 * hosting fragment. handleScreenState switches on the ActionType subtype and hands each case to a
 * private handler, most of which reach the host activity through the fragment property. That
 * property must be assigned before any such action arrives, because its getter throws
 * FragmentNotInitialisedException while unset. Login, app-config and language helpers are resolved
 * lazily through Koin.
 */
package se.caldevio.android.kotlin.screen

import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.accountrecovery.model.password.SetPasswordModel
import se.caldevio.android.kotlin.activity.ViewImageActivity
import se.caldevio.android.kotlin.api.model.toVLError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.common.store.requestStoreReview
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.dialog.ActionListFragment
import se.caldevio.android.kotlin.dialog.BaseActionDialog
import se.caldevio.android.kotlin.dialog.icondialog.IconDialogFragment
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.pdf.ui.PDFActivity
import se.caldevio.android.kotlin.screen.event.ViewState
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.model.action.SearchAction
import se.caldevio.android.kotlin.screen.model.action.UpdateSessionAction
import se.caldevio.android.kotlin.screen.model.action.VideoAction
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.search.ui.SearchActivity
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.kotlin.util.KeyUtil
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.LoginUtil
import se.caldevio.android.kotlin.util.URLScheme
import se.caldevio.android.kotlin.video.VideoPlayerActivity
import se.caldevio.android.kotlin.video.youtube.VideoYoutubeActivity
import se.caldevio.android.managers.LoginManager

/**
 * Delegate implementation of Actionable; viewModel is lateinit and instantiateViewModel offers no
 * fallback, so whoever hosts this must assign viewModel directly.
 */
class ActionableImpl : Actionable, KoinComponent {

    /**
     * Backing store for fragment; stays null until a host assigns it.
     */
    private var fragmentOrNull: Fragment? = null

    override lateinit var viewModel: ActionViewModel

    /**
     * Although typed nullable, the getter never returns null: it throws when unset, so the
     * fragment?. chains below only guard against a fragment with no activity.
     */
    override var fragment: Fragment?
        get() = fragmentOrNull ?: throw FragmentNotInitialisedException
        set(value) {
            fragmentOrNull = value
        }

    /**
     * Resolved through Koin on first access, so the definitions must be registered before
     * handleForgetDevice or handleUpdateSession runs.
     */
    private val loginUtil: LoginUtil by inject()
    private val appConfigManager: AppConfigManager by inject()
    private val language: Language by inject()

    /**
     * Declared to return Nothing because it can only throw; there is no default view model.
     */
    @Throws(ViewModelNotInitialisedException::class)
    override fun instantiateViewModel(): Nothing {
        throw ViewModelNotInitialisedException
    }

    /**
     * View-state updates are ignored here; only screen-state actions produce effects.
     */
    override fun updateState(state: ViewState) {
        // nothing to do here
    }

    override fun handleScreenState(screenState: ActionViewModel.ScreenState) {
        // Binding the action to a local lets each branch smart-cast to its subtype. Relaunch,
        // UpdateSession, ForgetDevice and SSOLogin do not read fragment, so they work without one
        // assigned.
        when (val screenStateAction = screenState.action) {
            is ActionType.Relaunch -> AppManager.get().relaunch()
            is ActionType.Finish -> fragment?.activity?.finish()
            is ActionType.Dismiss -> {
                // The result code is set before finish() so the launching activity receives it.
                fragment?.activity?.setResult(11255)
                fragment?.activity?.finish()
            }
            is ActionType.View -> handleViewAction(screenStateAction.resource)
            is ActionType.ViewImage -> handleViewImage(screenStateAction.image)
            is ActionType.URL -> URLScheme.get().handleUrl(screenStateAction.url, fragment?.activity)
            is ActionType.Flow -> handleFlowAction(screenStateAction.flowId)
            is ActionType.ActionList -> {
                // The dialogs report back to a DialogParent; if the fragment is not one, no dialog
                // is shown and an error is logged remotely instead.
                val parent = fragment as? BaseActionDialog.DialogParent
                when {
                    parent != null -> ActionListFragment.show(fragment?.activity, parent,
                            ActionListFragment.Companion.Args(screenStateAction.resource,
                                    screenStateAction.actionList))
                    else -> RemoteLog.e("Actionable", "Fragment doesn't implement DialogParent, the ActionList won't be displayed")
                }
            }
            is ActionType.Alert -> {
                // Same DialogParent requirement as the action list, applied to the icon alert.
                val parent = fragment as? BaseActionDialog.DialogParent
                when {
                    parent != null -> IconDialogFragment.show(fragment?.activity, parent,
                            IconDialogFragment.Companion.Args(screenStateAction.resource,
                                    screenStateAction.data))
                    else -> RemoteLog.e("Actionable", "Fragment doesn't implement DialogParent, the IconAlert won't be displayed")
                }
            }
            is ActionType.SpringDetails -> handleSpringAction(screenStateAction.resource)
            is ActionType.OnBackPressed -> fragment?.activity?.onBackPressed()
            is ActionType.Search -> handleSearch(screenStateAction.searchParameters)
            is ActionType.UpdateSession -> handleUpdateSession(screenStateAction.updateSessionParameters)
            is ActionType.Video -> handleVideo(screenStateAction.videoParameters)
            is ActionType.FlexStart -> startFlex(screenStateAction.configUrl)
            is ActionType.Flex -> (fragment as? FlexFragment<*>)?.navigate(screenStateAction.value)
            is ActionType.FlexHttpCallAction -> (fragment as? FlexFragment<*>)?.handleHttpCall(screenStateAction.value)
            is ActionType.FlexSubmitInputs -> (fragment as? ScreenFragment)?.handleSubmitInputs(screenStateAction)
            is ActionType.NoOp -> { /* Nothing should be done here */ }
            is ActionType.StoreReview -> fragment?.activity?.let { requestStoreReview(it) }
            is ActionType.SubmitPassword -> handleSubmitPassword(screenStateAction)

            is ActionType.ForgetDevice -> handleForgetDevice()

            is ActionType.OpenPdf -> handleOpenPdf(screenStateAction)

            is ActionType.SSOLogin -> {
                // Goes through AppManager and does not touch the fragment.
                AppManager.get().startSSOScreenActivity(screenStateAction.loginData)
            }

            else -> {
                // Unhandled subtypes are logged with their runtime class rather than thrown, so a
                // new ActionType does nothing until it gets a branch here.
                RemoteLog.e("SCREEN", "Received unknown screen state action: {${screenStateAction::class.java}}")
            }
        }
    }


    /**
     * Clears the stored device id and calls KeyUtil.kill before logging out through the injected
     * LoginUtil.
     */
    private fun handleForgetDevice() {
        Device.get().id = null
        KeyUtil.kill()
        loginUtil.logout()
    }

    /**
     * Inside a ScreenActivity the new screen is appended as a fragment of the same activity; from
     * any other host a fresh ScreenActivity is started for result with request code 11254.
     */
    private fun handleViewAction(resource: String) {
        when (val activity = fragment?.activity) {
            is ScreenActivity -> activity.append(ScreenFragment.create(resource))
            else ->
                fragment?.activity?.let { it.startActivityForResult(ScreenActivity.intent(it, resource), 11254) }
        }
    }

    private fun handleViewImage(image: RemoteImage) {
        fragment?.activity?.let {
            // Copying the URL into a local lets the null check smart-cast it; with no URL, only an
            // error is logged.
            val imageUrl = image.url
            when {
                imageUrl != null -> it.startActivity(
                        ViewImageActivity.intent(it, imageUrl))
                else -> RemoteLog.e("Actionable ViewImage", "Failed to open image preview, missing URL")
            }
        }
    }

    private fun handleFlowAction(flowId: String) {
        fragment?.activity?.let {
            val intent = FlowActivity.createIntent(it, flowId)
            it.startActivity(intent)
        }
    }


    /**
     * Routes by video type: YouTube videos need an id, file videos need a URL.
     */
    private fun handleVideo(videoParameters: VideoAction.Parameters) {
        when (videoParameters.type) {
            VideoAction.VideoType.YOUTUBE -> handleYoutubeVideo(videoParameters)
            VideoAction.VideoType.FILE_URL -> handleFileUrlVideo(videoParameters)
        }
    }

    private fun handleYoutubeVideo(videoParameters: VideoAction.Parameters) {
        // A null videoId makes this a silent no-op: nothing is launched or logged.
        fragment?.activity?.let { activity ->
            videoParameters.videoId?.let { videoId ->
                // The YouTube player takes only the video id, so its trackers are sent on opening.
                videoParameters.snowplowTrackers?.forEach { SnowplowTracker.get().track(it) }
                val args = VideoYoutubeActivity.Args(
                    youtubeId = videoId
                )
                val intent = VideoYoutubeActivity.intent(activity, args)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Unlike the YouTube path, the trackers are passed to the player rather than fired here. A
     * null URL launches nothing.
     */
    private fun handleFileUrlVideo(videoParameters: VideoAction.Parameters) {
        fragment?.activity?.let { activity ->
            videoParameters.url?.let { url ->
                val args = VideoPlayerActivity.Args(
                    url = url,
                    snowplowTrackers = videoParameters.snowplowTrackers
                )
                val intent = VideoPlayerActivity.intent(activity, args)
                activity.startActivity(intent)
            }
        }
    }

    private fun handleSpringAction(resource: String) {
        fragment?.activity?.let {
            // The intent is built from the activity's base context rather than the activity
            // itself.
            val intent = SpringDetailsActivity.intent(it.baseContext, resource)
            it.startActivity(intent)
        }
    }

    private fun handleSearch(searchParameters: SearchAction.Parameters) {
        fragment?.activity?.let {
            // When the current layout has a searchBarParent view, the search screen opens with a
            // shared-element transition on it; otherwise plain default options are used.
            val options = it.findViewById<View>(R.id.searchBarParent)?.let { bar -> ActivityOptionsCompat.makeSceneTransitionAnimation(
                    it, bar,
                    it.resources.getString(R.string.searchTransitionName)) } ?: ActivityOptionsCompat.makeBasic()
            val args = SearchActivity.Args(searchParameters.endpoint,
                    searchParameters.context, searchParameters.placeholder
            )
            val intent = Intent(it, SearchActivity::class.java)
            // Arguments travel as JSON under the "VIEW_PARAMS" key, so SearchActivity must read
            // the same key with a compatible Gson model. The result comes back under request code
            // 11256.
            intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(args))
            it.startActivityForResult(intent, 11256, options.toBundle())
        }
    }

    private fun handleUpdateSession(updateSessionParameters: UpdateSessionAction.Parameters) {
        // The session id is always saved; device id and country are updated only when the action
        // carries them.
        LoginManager.getInstance().saveSessionId(updateSessionParameters.id)

        updateSessionParameters.deviceId?.let {
            Device.get().id = it
        }

        updateSessionParameters.countryCode?.let {
            // Clearing language after the country change means language data is reloaded for the
            // new country.
            appConfigManager.setSelectedCountry(it)
            language.clear()
        }

        // Relaunch comes last so every saved value is in place before the app restarts.
        if (updateSessionParameters.relaunch) {
            AppManager.get().relaunch()
        }
    }

    private fun handleSubmitPassword(action: ActionType.SubmitPassword) {
        val endpoint = action.submitEndpoint
        val passwordInputId = action.passwordInputId
        // Requires the fragment to be a ScreenFragment and the password input to come back as a
        // non-null String; the casts throw otherwise.
        val screenFragment =  fragment as ScreenFragment
        val inputs = screenFragment.getInputPayload(listOf(passwordInputId))
        val password = inputs?.get(passwordInputId) as String
        val body = SetPasswordModel(password)

        // Posts the password to the given endpoint. A success response may carry a follow-up
        // action, which is fed back into the same fragment. On failure the error is shown only if
        // it converts to a VLError.
        HttpCall(endpoint, BaseHttpCall.Method.POST, body, false).execute(null,
                SubmitInputsResponse::class.java,
                onSuccess = {
                    it.action?.let { action -> screenFragment.handleAction(action, null) }
                },
                onFailure = {
                    it.toVLError()?.let { error ->
                        screenFragment.showError(error)
                    }
                }
        )
    }

    private fun handleOpenPdf(action: ActionType.OpenPdf) {
        fragment?.activity?.let {
            // Title and HTTP call are passed through unchanged; PDFActivity does the loading.
            val intent = PDFActivity.createIntent(it, action.title, action.httpCall)
            it.startActivity(intent)
        }
    }

    private fun startFlex(configHttpCall: FlexHttpCall) {
        fragment?.activity?.let { activity ->
            val intent = Intent(activity, FlexActivity::class.java)
            // The config HTTP call is wrapped in FlexActivity.Args and serialized under the same
            // "VIEW_PARAMS" key that search uses.
            intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(FlexActivity.Args(configHttpCall)))
            activity.startActivity(intent)
        }
    }
}
