package se.caldevio.android.kotlin.launch.model

import com.adjust.sdk.AdjustEvent
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * The web links (`universal_links` of the start call) that the app opens itself, each by its URL
 * path: as one of the app's own deep links, a screen, or a flex graph.
 */
data class UniversalLinks(
    val links: List<Link> = emptyList()
) {
    @JsonAdapter(Link.GsonFactory::class)
    sealed class Link {
        abstract val path: String
        abstract val requiresSession: Boolean
        abstract val snowplowEvent: CustomStructuredEvent?
        abstract val adjustEvent: AdjustEventData?

        /**
         * Opens the app's deep link `<scheme>://<urlAction>`.
         */
        data class Internal(
            override val path: String,
            val urlAction: String,
            override val requiresSession: Boolean = false,
            override val snowplowEvent: CustomStructuredEvent? = null,
            override val adjustEvent: AdjustEventData? = null
        ) : Link()

        data class ScreenLink(
            override val path: String,
            val httpCall: HttpCall,
            override val requiresSession: Boolean = false,
            override val snowplowEvent: CustomStructuredEvent? = null,
            override val adjustEvent: AdjustEventData? = null
        ) : Link()

        data class FlexLink(
            override val path: String,
            val flexConfig: FlexHttpCall,
            override val requiresSession: Boolean = false,
            override val snowplowEvent: CustomStructuredEvent? = null,
            override val adjustEvent: AdjustEventData? = null
        ) : Link()

        class GsonFactory : TypeAdapterFactory by RuntimeTypeAdapterFactory.of(Link::class.java, "type")
            .registerSubtype(Internal::class.java, "internal")
            .registerSubtype(ScreenLink::class.java, "screen")
            .registerSubtype(FlexLink::class.java, "flex")
    }
}

/**
 * An Adjust event that the server asks the app to track, by its event token.
 */
data class AdjustEventData(
    val token: String
)

fun AdjustEventData.toSdkAdjustEvent(): AdjustEvent = AdjustEvent(token)
