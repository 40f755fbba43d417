package se.caldevio.android.kotlin.launch.model

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * What a signed-in user gets (`authorized_content`): the tabs of the main screen.
 */
data class AuthorizedContent(
    val tabSpecification: TabSpecification
) {
    companion object {
        /**
         * Reads a tab's [TabContent] by its `type`.
         */
        fun gsonFactory(): RuntimeTypeAdapterFactory<TabContent> =
            RuntimeTypeAdapterFactory.of(TabContent::class.java, "type")
                .registerSubtype(TabContent.Bundled::class.java, "bundled")
                .registerSubtype(TabContent.Flex::class.java, "flex")
    }

    data class TabSpecification(
        val tabs: List<Tab>
    )

    /**
     * A tab; its menu item id is [id]'s hash code.
     */
    data class Tab(
        val id: String,
        val title: String?,
        val badge: TabBadge?,
        val content: TabContent
    )

    sealed class TabContent {
        /**
         * A tab built into the app, by its [se.caldevio.android.kotlin.bottomnavigation.BundledTab] name.
         */
        data class Bundled(val name: String) : TabContent()

        /**
         * A tab that shows a flex graph from [node].
         */
        data class Flex(val node: FlexNode) : TabContent()
    }

    /**
     * The badge of a tab: its text now, and the call that tells the server the tab was seen (its
     * answer is the new text).
     */
    data class TabBadge(
        val textInfo: TextInfo?,
        val onTabViewedEndpoint: FlexHttpCall?
    ) {
        sealed class TextInfo {
            data class Text(val value: String) : TextInfo()

            /**
             * The text comes from [endpoint], whose answer is again a [TextInfo].
             */
            data class Deferred(val endpoint: FlexHttpCall) : TextInfo()

            /**
             * No badge.
             */
            class Clear : TextInfo()

            companion object {
                fun gsonFactory(): RuntimeTypeAdapterFactory<TextInfo> =
                    RuntimeTypeAdapterFactory.of(TextInfo::class.java, "type")
                        .registerSubtype(Text::class.java, "text")
                        .registerSubtype(Deferred::class.java, "deferred")
                        .registerSubtype(Clear::class.java, "clear")
            }
        }
    }

    /**
     * A new badge text for the tab [id], sent by push message.
     */
    data class TabBadgeUpdate(
        val id: String,
        val textInfo: TabBadge.TextInfo?
    )
}
