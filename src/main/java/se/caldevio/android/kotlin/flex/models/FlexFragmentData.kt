/*
 * Every subtype's primary constructor has defaults for all parameters, so each class gets a
 * no-argument constructor. Node subtypes also have a secondary constructor that copies the node's
 * own fields and then calls from() for the shared ones. GsonFactory maps each subclass to a
 * FRAGMENT_TYPE tag, and the base type's JsonAdapter routes base-type reads and writes through it.
 * Payment, MeetingRoom and AsyncMessaging extend Screen and keep their screen call in Screen's
 * call.
 */
package se.caldevio.android.kotlin.flex.models

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken

import se.caldevio.android.kotlin.common.model.MapCircularButton
import se.caldevio.android.kotlin.common.model.MapInitialPosition
import se.caldevio.android.kotlin.common.model.MapPin
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.models.flexmap.MapSearch
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoControlConfig
import se.caldevio.android.kotlin.flex.nodes.schedule.FlexScheduleDay
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * What a flex fragment shows: a node (with the node's shared fields, which later updates of the
 * node overwrite) or an overlay. Fragments keep it as JSON in their arguments. Read or written as
 * the base type, the JSON names the subtype in FRAGMENT_TYPE; read or written as a subtype, it is
 * that subtype's plain fields.
 */
@JsonAdapter(FlexFragmentData.GsonFactory::class)
sealed class FlexFragmentData {
    /**
     * Node subtypes take the node's id; overlay subtypes default to a fixed id such as
     * "flex_alert".
     */
    abstract val id: String
    /**
     * The shared fields are vars rather than constructor parameters: from() sets them after
     * construction, and Gson reads and writes them along with each subtype's own fields.
     */
    var memory: FlexMemory? = null
    var topRightButton: FlexTopRightButton? = null
    /**
     * Defaults to true, so overlays built in code, and JSON without this field, show the toolbar.
     */
    var visibleToolbar: Boolean = true
    var toolbarTitle: String? = null
    var revisitable: Boolean = false
    var snowplowEvent: CustomStructuredEvent? = null
    var adjustEvent: String? = null

    /**
     * Takes over the node's shared fields.
     */
    protected fun from(node: FlexNode) {
        // Each node constructor calls this in its body, which runs after the primary constructor
        // has set the subtype's own fields.
        memory = node.memory
        topRightButton = node.topRightButton
        // The node's visibleNavbar becomes visibleToolbar, and its title becomes toolbarTitle.
        visibleToolbar = node.visibleNavbar
        toolbarTitle = node.title
        revisitable = node.revisitable
        snowplowEvent = node.snowplowEvent
        adjustEvent = node.adjustEvent
    }

    /**
     * A screen from [call], or the inline [screen]. Payment, meeting room and async messaging
     * nodes are screens too, with more around them.
     */
    open class Screen(
        override val id: String = "",
        var call: FlexHttpCall? = null,
        val screen: se.caldevio.android.kotlin.screen.model.Screen? = null
    ) : FlexFragmentData() {
        constructor(node: FlexScreenNode) : this(node.id, node.call, node.screen) {
            from(node)
        }

        /**
         * A getter with no backing field, so it always returns the current call, including after
         * call is reassigned.
         */
        val resource: FlexHttpCall?
            get() = call
    }

    class Survey(
        override val id: String = "",
        var call: FlexHttpCall = FlexHttpCall("")
    ) : FlexFragmentData() {
        constructor(node: FlexSurveyNode) : this(node.id, node.call) {
            from(node)
        }
    }

    class Flow(
        override val id: String = "",
        val flowId: String = "",
        var call: FlexHttpCall = FlexHttpCall("")
    ) : FlexFragmentData() {
        constructor(node: FlexFlowNode) : this(node.id, node.flowId, node.call) {
            from(node)
        }
    }

    /**
     * Payment passes only id and call up to Screen, so a payment built from these parameters has
     * no inline screen.
     */
    class Payment(
        id: String = "",
        call: FlexHttpCall? = null,
        var completionNavigation: FlexNavigation? = null
    ) : Screen(id, call) {
        /**
         * The node's screenCall becomes Screen.call.
         */
        constructor(node: FlexPaymentNode) : this(node.id, node.screenCall, node.completionNavigation) {
            from(node)
        }
    }

    class Schedule(
        override val id: String = "",
        val tabsTitle: String? = null,
        val days: List<FlexScheduleDay> = emptyList()
    ) : FlexFragmentData() {
        constructor(node: FlexScheduleNode) : this(node.id, node.tabsTitle, node.days) {
            from(node)
        }
    }

    class MeetingRoom(
        id: String = "",
        call: FlexHttpCall? = null,
        var meetingId: String = "",
        var postMeetingNavigation: FlexNavigation? = null,
        var meetingRoomPollInterval: Int? = null,
        var videoControlsConfig: MeetingVideoControlConfig? = null,
        var photoUploadScreenEndpoint: String? = null
    ) : Screen(id, call) {
        constructor(node: FlexMeetingRoomNode) : this(
            node.id,
            node.screenCall,
            node.meetingId,
            node.postMeetingNavigation,
            node.meetingRoomPollInterval,
            node.videoControlsConfig,
            node.photoUploadScreenEndpoint
        ) {
            from(node)
        }

        /**
         * Reads Screen.call, which the node constructor filled from the node's screenCall.
         */
        val screenCall: FlexHttpCall?
            get() = call
    }

    class AsyncMessaging(
        id: String = "",
        call: FlexHttpCall? = null
    ) : Screen(id, call) {
        constructor(node: FlexAsyncMessagingNode) : this(node.id, node.screenCall) {
            from(node)
        }
    }

    class Map(
        override val id: String = "",
        var pins: List<MapPin> = emptyList(),
        var search: MapSearch? = null,
        var initialPosition: MapInitialPosition? = null,
        var button: MapCircularButton? = null
    ) : FlexFragmentData() {
        constructor(node: FlexMapNode) : this(node.id, node.pins, node.search, node.initialPosition, node.button) {
            from(node)
        }
    }

    /**
     * [autoDismissTime] is in milliseconds.
     */
    class Splash(
        val autoDismissTime: Long = 0L,
        val title: String? = null,
        val subtitle: String? = null,
        val image: RemoteImage? = null,
        val completionNavigation: FlexNavigation? = null,
        override val id: String = "flex_splash"
    ) : FlexFragmentData()

    /**
     * Overlays have no node constructor and never call from(), so memory, toolbar title and the
     * other shared fields keep their defaults unless JSON sets them.
     */
    class Alert(
        val title: String? = null,
        val message: String? = null,
        val action: List<FlexOverlay.AlertAction> = emptyList(),
        override val id: String = "flex_alert"
    ) : FlexFragmentData()

    class Search(
        val call: FlexHttpCall = FlexHttpCall(""),
        val placeholder: String? = null,
        override val id: String = "flex_search"
    ) : FlexFragmentData()

    class BankIdSigning(
        val startCall: FlexHttpCall = FlexHttpCall(""),
        override val id: String = "bankid_signing"
    ) : FlexFragmentData()

    /**
     * Used by Gson for the base type only (the annotation is not inherited).
     */
    class GsonFactory : TypeAdapterFactory {
        /**
         * Renaming a tag breaks reading JSON written with the old one, such as data already saved
         * in fragment arguments; a subclass without a tag cannot be read or written as the base
         * type.
         */
        private val factory = RuntimeTypeAdapterFactory.of(FlexFragmentData::class.java, FRAGMENT_TYPE)
            .registerSubtype(Screen::class.java, "screen")
            .registerSubtype(Survey::class.java, "survey")
            .registerSubtype(Flow::class.java, "flow")
            .registerSubtype(Payment::class.java, "payment")
            .registerSubtype(Schedule::class.java, "schedule")
            .registerSubtype(MeetingRoom::class.java, "meeting_room")
            .registerSubtype(AsyncMessaging::class.java, "async_messaging")
            .registerSubtype(Map::class.java, "map")
            .registerSubtype(Splash::class.java, "splash")
            .registerSubtype(Alert::class.java, "alert")
            .registerSubtype(Search::class.java, "search")
            .registerSubtype(BankIdSigning::class.java, "bankid_signing")

        /**
         * JsonAdapter creates this class through its no-argument constructor; the runtime factory
         * is built once per instance and answers every create call.
         */
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? = factory.create(gson, type)
    }

    companion object {
        /**
         * The JSON key whose value, such as "meeting_room", names the subtype.
         */
        const val FRAGMENT_TYPE = "fragment_type"
    }
}
