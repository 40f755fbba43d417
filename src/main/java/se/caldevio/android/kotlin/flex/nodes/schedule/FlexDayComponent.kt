package se.caldevio.android.kotlin.flex.nodes.schedule

import java.io.Serializable

import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * One part of a schedule day; the JSON "type" names the kind: an info box, or an hour with its
 * bookable slots.
 */
sealed class FlexDayComponent : Serializable {
    companion object {
        fun gsonFactory(): RuntimeTypeAdapterFactory<FlexDayComponent> =
            RuntimeTypeAdapterFactory.of(FlexDayComponent::class.java, "type")
                .registerSubtype(FlexScheduleInfoBox::class.java, "info_box")
                .registerSubtype(FlexScheduleHour::class.java, "hour")
    }
}

data class FlexScheduleInfoBox(
    val text: String = "",
    val image: RemoteImage? = null
) : FlexDayComponent()

data class FlexScheduleHour(
    val title: String = "",
    val slots: List<Slot> = emptyList()
) : FlexDayComponent()

/**
 * A bookable time; tapping it runs [navigation].
 */
data class Slot(
    val title: String = "",
    val navigation: FlexNavigation? = null
) : Serializable

/**
 * One tab of a schedule: an embedded [screen], or else its [components].
 */
data class FlexScheduleDay(
    val title: String = "",
    val components: List<FlexDayComponent> = emptyList(),
    val screen: Screen? = null,
    val snowplowEvent: CustomStructuredEvent? = null
) : Serializable
