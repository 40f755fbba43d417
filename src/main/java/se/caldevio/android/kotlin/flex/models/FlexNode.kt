package se.caldevio.android.kotlin.flex.models

import se.caldevio.android.kotlin.common.model.MapCircularButton
import se.caldevio.android.kotlin.common.model.MapInitialPosition
import se.caldevio.android.kotlin.common.model.MapPin
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.models.flexmap.MapSearch
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoControlConfig
import se.caldevio.android.kotlin.flex.nodes.schedule.FlexScheduleDay
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * One node of a flex graph, as the server sends it: its JSON "type" names the kind of node. The
 * fields below are shared by every kind; each subtype adds what its fragment shows. Every
 * constructor parameter has a default, so Gson builds nodes through the no-arg constructor and
 * keys missing from the JSON keep these defaults.
 */
sealed class FlexNode {
    abstract val id: String
    val memory: FlexMemory? = null
    val topRightButton: FlexTopRightButton? = null
    val visibleNavbar: Boolean = true
    val title: String? = null
    val revisitable: Boolean = false
    val snowplowEvent: CustomStructuredEvent? = null

    /**
     * The token of the Adjust event to track when the node is shown.
     */
    val adjustEvent: String? = null

    companion object {
        fun gsonFactory(): RuntimeTypeAdapterFactory<FlexNode> =
            RuntimeTypeAdapterFactory.of(FlexNode::class.java, "type")
                .registerSubtype(FlexScreenNode::class.java, "screen")
                .registerSubtype(FlexSurveyNode::class.java, "survey")
                .registerSubtype(FlexFlowNode::class.java, "flow")
                .registerSubtype(FlexPaymentNode::class.java, "payment")
                .registerSubtype(FlexScheduleNode::class.java, "schedule")
                .registerSubtype(FlexMeetingRoomNode::class.java, "meeting_room")
                .registerSubtype(FlexAsyncMessagingNode::class.java, "async_messaging")
                .registerSubtype(FlexMapNode::class.java, "map")
    }
}

/**
 * A screen, loaded from [call] or given inline as [screen].
 */
data class FlexScreenNode(
    override val id: String = "",
    val call: FlexHttpCall? = null,
    val screen: Screen? = null
) : FlexNode()

data class FlexSurveyNode(
    override val id: String = "",
    val call: FlexHttpCall = FlexHttpCall("")
) : FlexNode()

data class FlexFlowNode(
    override val id: String = "",
    val flowId: String = "",
    val call: FlexHttpCall = FlexHttpCall("")
) : FlexNode()

/**
 * A screen with payment actions; [completionNavigation] runs once the payment is done.
 */
data class FlexPaymentNode(
    override val id: String = "",
    val screenCall: FlexHttpCall = FlexHttpCall(""),
    val completionNavigation: FlexNavigation? = null
) : FlexNode()

/**
 * Bookable days, one tab each.
 */
data class FlexScheduleNode(
    override val id: String = "",
    val tabsTitle: String? = null,
    val days: List<FlexScheduleDay> = emptyList()
) : FlexNode()

/**
 * A video meeting, with the screen shown around it ([screenCall]); [postMeetingNavigation] runs
 * when the meeting has ended.
 */
data class FlexMeetingRoomNode(
    override val id: String = "",
    val meetingId: String = "",
    val postMeetingNavigation: FlexNavigation? = null,
    val meetingRoomPollInterval: Int? = null,
    val videoControlsConfig: MeetingVideoControlConfig? = null,
    val photoUploadScreenEndpoint: String? = null,
    val screenCall: FlexHttpCall = FlexHttpCall("")
) : FlexNode()

/**
 * A conversation screen, loaded from [screenCall].
 */
data class FlexAsyncMessagingNode(
    override val id: String = "",
    val screenCall: FlexHttpCall = FlexHttpCall("")
) : FlexNode()

data class FlexMapNode(
    override val id: String = "",
    val pins: List<MapPin> = emptyList(),
    val search: MapSearch? = null,
    val initialPosition: MapInitialPosition? = null,
    val button: MapCircularButton? = null
) : FlexNode()
