/*
 * Holds the app's remote configuration: feature flags, login options, polling intervals and
 * idle-timeout settings, bound from JSON through Gson's @SerializedName annotations. Every
 * constructor parameter has a default, so Kotlin also generates a no-argument constructor, and a
 * fresh AppConfig() carries the fallback values listed here.
 */
package se.caldevio.android.kotlin.config

import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.api.SubdomainRouteMap
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.flex.FlexBookingInterception
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoEndpoints
import se.caldevio.android.kotlin.login.sso.model.SSOLoginConfig
import se.caldevio.android.kotlin.vitality.VitalityLoginConfig

data class AppConfig(
    @SerializedName("bankid_login_enabled")
    val bankIdLoginEnabled: Boolean = false,
    val deviceAuthenticationRequiredForSignUp: Boolean? = null,
    val deviceAuthenticationRequiredForSignUpUrl: String? = null,
    val ssoDeeplinkHttpCall: HttpCall? = null,
    val deviceAuthenticationRequiredForLogin: Boolean? = null,
    val deviceAuthenticationRequiredForLoginUrl: String? = null,
    val autoLoginEnabled: Boolean = false,
    val snowplowEnabled: Boolean = false,
    val ongoingMeetingPollInterval: Double = 15.0,
    val upcomingMeetingPollInterval: Double = 60.0,
    val meetingVideoEndpoints: MeetingVideoEndpoints = MeetingVideoEndpoints.none,
    val deviceRegistrationEnabled: Boolean = false,
    val remoteLoggingEnabled: Boolean = false,
    val subdomainRouteMap: SubdomainRouteMap = SubdomainRouteMap(emptyList()),
    val meetingRoomUrl: String = "/api/view/meeting/room/start",
    val ssoLogin: SSOLoginConfig? = null,
    /** Read back by the Java Config (`vitality_login`) from the stored config. */
    val vitalityLogin: VitalityLoginConfig? = null,
    val vitalSignsEnabled: Boolean = false,
    val deviceLoginPossible: Boolean? = null,
    val firebaseCrashlyticsEnabled: Boolean = false,
    val flexBookingInterception: FlexBookingInterception = FlexBookingInterception.Never,
    val useFingerprintLogin: Boolean = true,
    val loginPasswordScreenResource: String? = null,
    val brazeSdkEnabled: Boolean? = false,
    val pollInterval: Double = 60.0,
    val adjustState: AdjustState = AdjustState.DISABLED,
    val idleTimerEnabled: Boolean = true,
    @SerializedName("idle_timer_enabled_bankid")
    val idleTimerEnabledBankId: Boolean = true,
    val idleTime: Long = 15 * 60L,
    @SerializedName("idle_time_bankid")
    val idleTimeBankId: Long = 15 * 60L,
    val idleTimeCountdown: Long = 20L
)
