/*
 * Adapts the generic screen view model to the evaluation flow. Dismiss actions, HTTP actions whose
 * completion is dismiss, and failed submissions restart the app through AppManager. Url actions
 * whose host is store_review or flow become screen or view states for the fragment. Everything
 * else falls through to ScreenViewModel.
 */
package se.caldevio.android.kotlin.evaluation.ui

import android.net.Uri
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.screen.ActionViewModel
import se.caldevio.android.kotlin.screen.SubmitInputsParameters
import se.caldevio.android.kotlin.screen.event.Finish
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.model.action.ActionValue
import se.caldevio.android.kotlin.screen.model.action.DismissAction
import se.caldevio.android.kotlin.screen.model.action.HttpAction
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel

class EvaluationScreenViewModel : ScreenViewModel(FlexContext()) {

    override fun handleActionEvent(actionEvent: ActionEvent) {
        // A plain dismiss relaunches and stops there. An HttpAction with a dismiss completion
        // relaunches and still goes to the base handler.
        if ((actionEvent.action is DismissAction) &&
                actionEvent.action.type == "dismiss") {
            AppManager.get().relaunch()
        } else {
            if ((actionEvent.action is HttpAction) &&
                    (actionEvent.action as HttpAction).data?.completionAction?.type == "dismiss") {
                AppManager.get().relaunch()
            }
            super.handleActionEvent(actionEvent)
        }
    }

    override fun handleInputsSubmitError(it: APIError,
                                         submitInputsParameters: SubmitInputsParameters) {
        // The endpoint is logged remotely, and the app relaunches instead of showing an error.
        RemoteLog.e("EVALUATION", "Failed to submit evaluation for:${submitInputsParameters.endpoint}")
        AppManager.get().relaunch()
    }

    override fun handleInputSubmitAction(action: Action) {
        when (action.type) {
            "dismiss" -> AppManager.get().relaunch()
            "url" -> {
                // Url actions must carry an ActionValue; any other data type throws
                // ClassCastException here.
                val url = Uri.parse((action.data as ActionValue).value)
                // Host store_review posts a StoreReview screen state, which the fragment shows as
                // the rating dialog. Any other host, including a null one, goes to the base class.
                when (url.host) {
                    "store_review" -> _screenState.value =
                            ActionViewModel.ScreenState(action = ActionType.StoreReview)
                    "flow" -> {
                        // Finish is posted before the base handling runs, so the fragment is asked
                        // to close the activity first.
                        _viewState.value = Finish
                        super.handleInputSubmitAction(action)
                    }
                    else -> super.handleInputSubmitAction(action)
                }
            }
            else -> super.handleInputSubmitAction(action)
        }
    }

}
