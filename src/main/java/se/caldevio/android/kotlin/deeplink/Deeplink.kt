/*
 * Holds the string keys for deep link handling: scheme names, host names, query parameter names
 * and their values. It also holds lists that sort hosts and web paths into groups, such as hosts
 * that need no session, hosts that do, and hosts left out of the app links manager check.
 * Everything here is a constant or a list, so callers compare incoming link parts against these
 * values.
 */
package se.caldevio.android.kotlin.deeplink

const val SESSION_NEEDED = "session_needed"

const val HTTPS = "https"
/**
 * These three schemes are private, and in this file they are used only in sessionNotRequired.
 */
private const val MAILTO = "mailto"
private const val TEL = "tel"
private const val SMS = "sms"

const val SSO = "sso"

const val SSO_REDIRECT = "sso_redirect"

const val RELAUNCH = "relaunch"

const val CRASH = "crash"

const val STORE_REVIEW = "store_review"

const val OPEN_SETTINGS = "open_settings"

const val FLOW = "flow"

const val FLEX = "flex"

const val FLEX_CALL = "call"

const val FLOW_STEP_PRIMARY_ACTION = "flow_step_primary_action"

const val URL_FLOW = "url_flow"

const val URL_FLOW_PRESENTATION_MODE = "presentation_mode"

const val URL_FLOW_PRESENTATION_MODE_PUSH = "push"

const val HTTP = "http"

const val COPY = "copy"

const val COPY_LINK = "link"

const val EMAIL_SUPPORT = "email_support"

const val EMAIL_SUPPORT_MAIL = "mail"

const val EMAIL_SUPPORT_SUBJECT = "subject"

const val COUNTRY = "country"

const val ENVIRONMENT = "environment"

const val HOME = "home"

const val VIEW = "view"

const val TAB = "tab"

const val TEST = "test"

const val PLAYGROUND_SCREEN = "playground_screen"

const val OPEN_SECURITY_SETTINGS = "open_security_settings"

/**
 * Flag parameters compare as strings, so a value must be exactly "0" or "1" to match.
 */
const val FALSE = "0"

const val TRUE = "1"

const val SNOWPLOW_DEBUG = "debug"
const val SNOWPLOW = "snowplow"

const val VIEW_RELOAD_ON_SHOW = "reload_on_show"

const val LAUNCH_FOR_TESTING = "launch_for_testing"

const val ANALYTICS_DEBUG = "analytics_debug"
const val ANALYTICS_DEBUG_ADJUST = "adjust"
/**
 * This holds the same string as SNOWPLOW, so a comparison cannot tell the two keys apart by value.
 */
const val ANALYTICS_DEBUG_SNOWPLOW = "snowplow"

const val PHARMACY = "pharmacy"

const val LOGOUT = "logout"

const val BOOK = "book"

/**
 * The literal "vitality" also appears in legacyHosts, so that host belongs to both groups.
 */
val sessionNotRequired = listOf(
        OPEN_SETTINGS,
        SSO,
        SSO_REDIRECT,
        RELAUNCH,
        "vitality",
        HTTPS,
        PLAYGROUND_SCREEN,
        TEL,
        MAILTO,
        SMS
)

/** Hosts that the older utils.URLScheme opens for the fuller class. */
val legacyHosts = listOf("cancel", "spring_details", "call_support", "stripe_redirect", "inbox", "search", "evaluation", "vitality")

val sessionRequired = listOf(
        ANALYTICS_DEBUG
)

/**
 * Entries are host keys, the same values used for the playground screen and the test launch.
 */
val excludeFromAppLinksManagerCheck = listOf(
        PLAYGROUND_SCREEN,
        LAUNCH_FOR_TESTING
)

/**
 * Entries start with a slash, so they are meant to be matched against a URL path, not a host.
 */
val publicWebPathPrefixes = listOf(
    "/fornya-recept",
    "/en/renew-prescription",
    "/in-app-landing-test",
)
