package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.dialog.ActionList as ActionListData
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.login.sso.model.SSOLoginConfig
import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.screen.model.IconDialogData
import se.caldevio.android.kotlin.screen.model.RemoteImage

/**
 * What the screen is told to do once an action has been worked out by its view model. Modify and
 * FlexSubmitInputs also travel as action data of the org.json actions, so every ActionType is an
 * ActionData.
 */
sealed class ActionType : ActionData() {
    object Relaunch : ActionType()
    object Finish : ActionType()
    object Dismiss : ActionType()
    object OnBackPressed : ActionType()
    object NoOp : ActionType()
    object StoreReview : ActionType()
    object ForgetDevice : ActionType()

    data class View(val resource: String) : ActionType()
    data class ViewImage(val image: RemoteImage) : ActionType()
    data class URL(val url: String) : ActionType()
    data class Flow(val flowId: String) : ActionType()
    data class SpringDetails(val resource: String) : ActionType()
    data class ActionList(val resource: String?, val actionList: ActionListData) : ActionType()
    data class Alert(val resource: String?, val data: IconDialogData) : ActionType()
    data class Search(val searchParameters: SearchAction.Parameters) : ActionType()
    data class UpdateSession(val updateSessionParameters: UpdateSessionAction.Parameters) : ActionType()
    data class Video(val videoParameters: VideoAction.Parameters) : ActionType()
    data class FlexStart(val configUrl: FlexHttpCall) : ActionType()
    data class Flex(val value: FlexNavigation) : ActionType()
    data class FlexHttpCallAction(val value: FlexHttpCall) : ActionType()
    data class SubmitPassword(val passwordInputId: String, val submitEndpoint: String) : ActionType()
    data class OpenPdf(val title: String?, val httpCall: FlexHttpCall) : ActionType()
    data class SSOLogin(val loginData: SSOLoginConfig) : ActionType()

    /**
     * Submits the listed inputs to the flex endpoint.
     */
    data class FlexSubmitInputs(
        val endpoint: String,
        val inputIds: List<String>,
        val loading: String? = null
    ) : ActionType()

    /**
     * Changes the parts with the given ids: hides or shows them.
     */
    data class Modify(
        val hiddenIds: List<String> = emptyList(),
        val visibleIds: List<String> = emptyList()
    ) : ActionType()

    /**
     * Redraws one part (or, with no part, reloads the screen).
     */
    data class Reload(val partToReload: PartToReload? = null) : ActionType()

    /**
     * Where a part sits: its index in the screen's parts, or in the bottom panel's.
     */
    data class PartToReload(
        val screenPartIndex: Int,
        private val inBottomPanel: Boolean
    ) {
        fun isInBottomPanel(): Boolean = inBottomPanel
    }
}
