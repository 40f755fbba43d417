/*
 * Defines the shape every screen action shares: a type label, an optional payload, a closeable
 * flag and an optional tracking event, with each concrete action a subclass that fills these in.
 * gsonFactory is the path from JSON to those subclasses: once registered with a Gson builder, it
 * reads an object's "type" field and builds the subclass registered under that label, so a field
 * declared as Action can hold any of them. Jackson sees the class only through its annotation.
 */
package se.caldevio.android.kotlin.screen.model.action

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * Jackson skips JSON properties that match no field instead of failing; Gson ignores this
 * annotation, so it does not affect the path built by gsonFactory.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class Action {

    /**
     * This is the label gsonFactory maps to a subclass; the payment actions return their TYPE
     * constant from a getter, so their value equals the label they are registered under.
     */
    abstract val type: String
    /**
     * The base backing field is transient, so Gson excludes it. Without that, a subclass that
     * overrides data with its own stored property would give Gson two fields named data across the
     * class hierarchy, which Gson rejects. The subclass's typed field is the one that carries the
     * payload.
     */
    @Transient
    open val data: Any? = null
    /**
     * Abstract, so every subclass must decide it; the payment actions default it to false.
     */
    abstract val closeable: Boolean
    /**
     * This is null when the action carries no tracking event, which is the default in the payment
     * actions.
     */
    abstract val snowplowTracker: CustomStructuredEvent?

    companion object {

        // One EmptyAction instance is created with the companion and shared by all callers; its
        // class is the one registered under "empty" below.
        val Empty = EmptyAction()

        // A new factory is built on every call, and it only takes effect once it is registered on
        // a GsonBuilder.
        fun gsonFactory(): RuntimeTypeAdapterFactory<Action> {
            // The first argument is the base type and "type" is the JSON field the factory reads
            // to choose a subclass. Each registerSubtype pairs one class with one label, so a JSON
            // label that is not listed here cannot be mapped to a subclass. Three labels come from
            // the subclasses' TYPE constants, which their type getters also return, so label and
            // type cannot differ for those classes. The other labels are literals.
            return RuntimeTypeAdapterFactory
                .of(Action::class.java, "type")
                .registerSubtype(
                    ActionListAction::class.java,
                    "action_list"
                )
                .registerSubtype(
                    AlertAction::class.java,
                    "icon_alert"
                )
                .registerSubtype(
                    BackAction::class.java,
                    "back"
                )
                .registerSubtype(
                    BookDoctorAction::class.java,
                    "book_doctor"
                )
                .registerSubtype(
                    BookDropinAction::class.java,
                    "book_dropin"
                )
                .registerSubtype(
                    BookScheduleAction::class.java,
                    "book_schedule"
                )
                .registerSubtype(
                    ChangeAction::class.java,
                    "change"
                )
                .registerSubtype(
                    ChildAction::class.java,
                    "child"
                )
                .registerSubtype(
                    DismissAction::class.java,
                    "dismiss"
                )
                .registerSubtype(
                    EmptyAction::class.java,
                    "empty"
                )
                .registerSubtype(
                    FlowAction::class.java,
                    "flow"
                )
                .registerSubtype(
                    ForgetDeviceAction::class.java,
                    "forget_device"
                )
                .registerSubtype(
                    HttpAction::class.java,
                    "http"
                )
                .registerSubtype(
                    FlexChangeHttpCallAction::class.java,
                    "flex_change_call"
                )
                .registerSubtype(
                    FlexHttpCallAction::class.java,
                    "flex_http_call"
                )
                .registerSubtype(
                    FlexNavigationAction::class.java,
                    "flex_navigate"
                )
                .registerSubtype(
                    FlexSubmitInputsAction::class.java,
                    "flex_submit_inputs"
                )
                .registerSubtype(
                    FlexStartHttpCallAction::class.java,
                    "flex_start"
                )
                .registerSubtype(
                    ModifyAction::class.java,
                    "modify"
                )
                .registerSubtype(
                    ModifyCardAction::class.java,
                    "modify_card"
                )
                .registerSubtype(
                    NotificationsRequestPermissionAction::class.java,
                    "notifications_request_permission"
                )
                .registerSubtype(
                    OpenPdfAction::class.java,
                    "open_pdf"
                )
                .registerSubtype(
                    RelayPaymentAction::class.java,
                    RelayPaymentAction.TYPE
                )
                .registerSubtype(
                    ReloadAction::class.java,
                    "reload"
                )
                .registerSubtype(
                    SearchAction::class.java,
                    "search"
                )
                .registerSubtype(
                    SpringDetailsAction::class.java,
                    "spring_details"
                )
                .registerSubtype(
                    SSOLoginAction::class.java,
                    "sso_login"
                )
                .registerSubtype(
                    StoreReviewAction::class.java,
                    "store_review"
                )
                .registerSubtype(
                    ManageStripeAction::class.java,
                    ManageStripeAction.TYPE
                )
                .registerSubtype(
                    PayWithStripeAction::class.java,
                    PayWithStripeAction.TYPE
                )
                .registerSubtype(
                    SubmitInputsAction::class.java,
                    "submit_inputs"
                )
                .registerSubtype(
                    SubmitPasswordAction::class.java,
                    "submit_password"
                )
                .registerSubtype(
                    TabBadgeUpdateAction::class.java,
                    "tab_badge_update"
                )
                .registerSubtype(
                    TrustedDeviceRecoveryAction::class.java,
                    "launch_ixsafen_recovery_trusted_device"
                )
                .registerSubtype(
                    UntrustedDeviceRecoveryAction::class.java,
                    "launch_ixsafen_recovery_untrusted_device"
                )
                .registerSubtype(
                    UpdateInputsAction::class.java,
                    "update_inputs"
                )
                .registerSubtype(
                    UpdateSessionAction::class.java,
                    "update_session"
                )
                .registerSubtype(
                    UrlAction::class.java,
                    "url"
                )
                .registerSubtype(
                    VerifyPasswordAction::class.java,
                    "verify_password"
                )
                .registerSubtype(
                    VideoAction::class.java,
                    "video"
                )
                .registerSubtype(
                    ViewAction::class.java,
                    "view"
                )
                .registerSubtype(
                    ViewImageAction::class.java,
                    "view_image"
                )
        }
    }
}
