/*
 * Defines the action payloads a screen can carry and the Gson setup that reads them from JSON. The
 * nested data classes are subtypes with their own fields. gsonFactory maps each string label to a
 * subtype class, including classes from the payment, dialog and flex packages. from takes a raw
 * JSON object and its label, writes the label into the object under the type key, prints it back
 * to a string and lets Gson pick the subtype.
 */
package se.caldevio.android.kotlin.screen.model

import org.json.JSONObject

import se.caldevio.android.kotlin.common.gson.GsonInstances
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.utils.RuntimeTypeAdapterFactory
import se.caldevio.android.kotlin.dialog.ActionList
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.payment.controller.RelayPaymentController
import se.caldevio.android.kotlin.payment.model.StripePIManagePaymentParameters
import se.caldevio.android.kotlin.payment.model.StripePIPaymentParameters
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.model.action.SearchAction
import se.caldevio.android.kotlin.screen.model.action.UpdateSessionAction
import se.caldevio.android.kotlin.screen.model.action.VideoAction
import se.caldevio.android.kotlin.screen.SubmitInputsParameters
import se.caldevio.android.kotlin.screen.model.card.ModifyCard

/**
 * Shared supertype for every registered action; code only ever creates instances of its
 * subclasses, chosen by the type label.
 */
abstract class ActionData {

    /**
     * The type field is private, so callers can read only value, which is nullable.
     */
    data class SingleValue(
        val value: String?,
        private val type: String
    ) : ActionData()

    data class TypeValue(
        val type: String
    ) : ActionData()

    data class BookSymptomResult(
        val symptomId: String,
        val careType: Int
    ) : ActionData()

    data class VerifyPassword(
        val passwordInputId: String,
        val verifyEndpoint: String,
    ) : ActionData()

    /**
     * Carries the same kind of fields as VerifyPassword; only the registered label tells the two
     * apart.
     */
    data class SubmitPassword(
        val passwordInputId: String,
        val submitEndpoint: String,
    ) : ActionData()

    /**
     * The trusted and untrusted variants have identical fields, so only their labels decide which
     * class is built.
     */
    data class TrustedDeviceIxsafenRecovery(
        val credentialsEndpoint: String,
        val submitEndpoint: String
    ) : ActionData()

    data class UntrustedDeviceIxsafenRecovery(
        val credentialsEndpoint: String,
        val submitEndpoint: String,
    ) : ActionData()

    /**
     * ForgetDevice has no fields, so the "forget_device" label alone selects it.
     */
    object ForgetDevice : ActionData()

    companion object {

        /**
         * Each registerSubtype call pairs a class with the label expected under
         * VALUE_ADAPTER_FACTORY_TYPE. All labels and classes here are distinct, so a new action
         * needs both a new class and a label that is not already used.
         */
        fun gsonFactory(): RuntimeTypeAdapterFactory<ActionData> =
            RuntimeTypeAdapterFactory.of(
                ActionData::class.java,
                VALUE_ADAPTER_FACTORY_TYPE
            )
                .registerSubtype(SearchAction.Parameters::class.java, "search")
                .registerSubtype(UpdateSessionAction.Parameters::class.java, "update_session")
                .registerSubtype(VideoAction.Parameters::class.java, "video")
                .registerSubtype(ActionType.Modify::class.java, "modify")
                .registerSubtype(ActionList::class.java, "action_list")
                .registerSubtype(IconDialogData::class.java, "icon_alert")
                .registerSubtype(HttpAction::class.java, "http")
                .registerSubtype(SubmitInputsParameters::class.java, "submit_inputs")
                .registerSubtype(UpdateInputsParameters::class.java, "update_inputs")
                .registerSubtype(StripePIPaymentParameters::class.java, "payment_stripe_pi_pay")
                .registerSubtype(RelayPaymentController.PaymentParameters::class.java, "payment_relay")
                .registerSubtype(StripePIManagePaymentParameters::class.java, "payment_stripe_pi_manage")
                .registerSubtype(ModifyCard::class.java, "modify_card")
                .registerSubtype(FlexChangeHttpCall::class.java, "flex_change_call")
                .registerSubtype(StartHttpCall::class.java, "flex_start")
                .registerSubtype(FlexHttpCall::class.java, "flex_http_call")
                .registerSubtype(FlexNavigation::class.java, "flex_navigate")
                .registerSubtype(ActionType.FlexSubmitInputs::class.java, "flex_submit_inputs")
                .registerSubtype(BookSymptomResult::class.java, "booking_symptom_result")
                .registerSubtype(VerifyPassword::class.java, "verify_password")
                .registerSubtype(SubmitPassword::class.java, "submit_password")
                .registerSubtype(TrustedDeviceIxsafenRecovery::class.java, "launch_ixsafen_recovery_trusted_device")
                .registerSubtype(UntrustedDeviceIxsafenRecovery::class.java, "launch_ixsafen_recovery_untrusted_device")
                .registerSubtype(ForgetDevice::class.java, "forget_device")

        /**
         * org.json put changes the caller's object in place and overwrites any existing type key,
         * so the passed data keeps the added entry. For example, from(json, "verify_password")
         * with passwordInputId and verifyEndpoint fields gives a VerifyPassword, when
         * GsonInstances.action uses this factory.
         */
        fun from(data: JSONObject, type: String): ActionData? =
            GsonInstances.action.fromJson(
                dataWithType(data, type).toString(),
                ActionData::class.java
            )

        // Tags the payload with its subtype so the runtime type adapter can pick the class
        private fun dataWithType(data: JSONObject, type: String): JSONObject =
            data.put(
                VALUE_ADAPTER_FACTORY_TYPE,
                type
            )
    }
}
