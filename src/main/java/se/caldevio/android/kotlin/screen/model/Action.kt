/*
 * Builds Action values from server JSON. `from` reads the type, top-level value, closeable flag,
 * meta map and an optional tracker event, then chooses an ActionData shape by type. Deserializer
 * lets Gson use the same path by turning its tree into an org.json object. Any exception during
 * parsing is logged remotely, and the result is an Action with null data that keeps the raw JSON
 * in source.
 */
package se.caldevio.android.kotlin.screen.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.lang.reflect.Type
import org.json.JSONObject
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.util.toJsonOrg
import se.caldevio.android.kotlin.util.toStringMap

internal const val VALUE_ADAPTER_FACTORY_TYPE = "action_value_adapter_factory_type"

/**
 * The string under key, or null when the key is missing or holds JSON null.
 */
fun JSONObject.getStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

/**
 * Jackson skips unknown JSON keys when it maps this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Action(
    val type: String,
    val value: String?,
    val closeable: Boolean,
    val meta: Map<String, String>?,
    val snowplowEvent: CustomStructuredEvent? = null,
    val data: ActionData?
) {
    /**
     * The JSON of an action whose data could not be read here (open_pdf, view_image, sso_login...),
     * so that the screen's own action types can read it (ActionBridge). Not part of equality.
     */
    var source: JSONObject? = null

    // Sets closeable to false and value to null. So Action(TYPE_EMPTY) differs from one parsed
    // from {"type":"empty"}: that one gets closeable true and value "".
    constructor(type: String) : this(type, null, false, null, null, ActionData.TypeValue(type))

    companion object {
        const val TYPE_FLOW = "flow"
        const val TYPE_VIEW = "view"
        const val TYPE_MODIFY_CARD = "modify_card"
        const val TYPE_CHILD = "child"
        const val TYPE_URL = "url"
        const val TYPE_VIDEO = "video"
        const val TYPE_EMPTY = "empty"
        const val TYPE_DISMISS = "dismiss"
        const val TYPE_ACTION_LIST = "action_list"
        const val TYPE_RELOAD = "reload"
        const val TYPE_HTTP = "http"
        const val TYPE_UPDATE_SESSION = "update_session"
        const val TYPE_FLEX_START = "flex_start"
        const val TYPE_FLEX_HTTP_CALL = "flex_http_call"
        const val TYPE_FLEX_CHANGE = "flex_change_call"
        const val TYPE_FLEX = "flex_navigate"
        const val TYPE_SPRING_DETAILS = "spring_details"
        const val TYPE_ICON_ALERT = "icon_alert"
        const val TYPE_NOTIFICATIONS_REQUEST_PERMISSION = "notifications_request_permission"
        const val SUBMIT_INPUTS = "submit_inputs"
        const val UPDATE_INPUTS = "update_inputs"
        const val FLEX_SUBMIT_INPUTS = "flex_submit_inputs"
        const val BOOK_SCHEDULE = "book_schedule"
        const val BOOK_DROPIN = "book_dropin"
        const val BOOK_DOCTOR = "book_doctor"
        const val BOOK_SYMPTOM_RESULT = "booking_symptom_result"
        const val CHOOSE_PATIENT = "choose_patient"
        const val MEDICATION_SEARCH_RESULT = "medication_search_result"
        const val MODIFY = "modify"
        const val SEARCH = "search"
        const val CHANGE = "change"
        const val BACK = "back"
        const val STORE_REVIEW = "store_review"
        const val FORGET_DEVICE = "forget_device"
        const val PAYMENT_STRIPE_PI_PAY = "payment_stripe_pi_pay"
        const val PAYMENT_STRIPE_PI_MANAGE = "payment_stripe_pi_manage"
        const val PAYMENT_RELAY = "payment_relay"
        const val ACCOUNT_RECOVERY_VERIFY_PASSWORD = "verify_password"
        const val ACCOUNT_RECOVERY_SUBMIT_PASSWORD = "submit_password"
        const val ACCOUNT_RECOVERY_IXSAFEN_TRUSTED_DEVICE = "launch_ixsafen_recovery_trusted_device"
        const val ACCOUNT_RECOVERY_IXSAFEN_UNTRUSTED_DEVICE = "launch_ixsafen_recovery_untrusted_device"


        val empty = Action(TYPE_EMPTY)

        // Returns null only when o is null. A missing "type" gives "", which reaches the else
        // branch.
        fun from(o: JSONObject?): Action? {
            o?.let { act ->
                act.optString("type").let {
                    val data = o.optJSONObject("data")
                    // Prefers data.value, unless it is missing or JSON null, then falls back to
                    // the top-level value, which optString turns into "" when absent. Example:
                    // {"value":"a","data":{"value":"b"}} gives SingleValue "b", while Action.value
                    // stays "a".
                    val curValue = data?.getStringOrNull("value") ?: o.optString("value")
                    // Declared outside the try so the catch branch can still attach an event that
                    // parsed before a later failure.
                    var snowplowEvent: CustomStructuredEvent? = null
                    try {
                        // The org.json object is reserialized and reparsed as a Gson tree, because
                        // CustomStructuredEvent.from takes a Gson JsonObject.
                        act.optJSONObject("snowplow_tracker")?.let { snPlow ->
                            snowplowEvent =
                                CustomStructuredEvent.from(JsonParser().parse(snPlow.toString()).asJsonObject)
                        }
                        val actData =  when (it) {
                            // These types carry no payload beyond their type name.
                            TYPE_RELOAD, TYPE_EMPTY,
                            TYPE_DISMISS -> ActionData.TypeValue(it)
                            // These types take only the chosen value string.
                            TYPE_URL, TYPE_SPRING_DETAILS,
                            TYPE_NOTIFICATIONS_REQUEST_PERMISSION,
                            CHANGE, BOOK_DOCTOR, TYPE_FLOW,
                            TYPE_VIEW, TYPE_CHILD -> ActionData.SingleValue(curValue ?: "", it)
                            // These types also ignore any "data" object, even when present.
                            BACK,
                            BOOK_DROPIN,
                            BOOK_SCHEDULE,
                            STORE_REVIEW -> ActionData.TypeValue(it)
                            // A missing "data" object throws here and falls back to an action without data
                            else -> ActionData.from(data!!, it)
                        }
                        // "closeable" defaults to true when absent, and meta is null when absent.
                        return Action(
                            it,
                            act.optString("value"),
                            act.optBoolean("closeable", true),
                            act.optJSONObject("meta")?.toStringMap(),
                            snowplowEvent,
                            actData)
                    } catch (exception: Exception) {
                        // Any exception here, from the tracker, from the data or from the null
                        // "data" object, ends up in this branch.
                        RemoteLog.e("Action", "Fail to parse action for ${o}", exception)
                        // Same fields as the success path but with null data. Setting source lets
                        // other code read the raw JSON later.
                        return Action(
                            it,
                            act.optString("value"),
                            act.optBoolean("closeable", true),
                            act.optJSONObject("meta")?.toStringMap(),
                            snowplowEvent,
                            null).apply { source = act }
                    }
                }
            }
            return null
        }
    }

    class Deserializer : JsonDeserializer<Action> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Action? {

            // Gson's tree is converted to org.json through toJsonOrg, so Gson and direct parsing
            // share one set of rules. A null element gives a null Action.
            return from(json?.asJsonObject?.toJsonOrg)
        }
    }
}
