package se.caldevio.android.kotlin.screen.model

import com.google.gson.annotations.SerializedName

/**
 * How a screen's parts change when a new version of the screen is drawn.
 */
enum class DiffAnimation {
    @SerializedName("by_item")
    BY_ITEM,

    @SerializedName("cross_fade")
    CROSS_FADE,

    @SerializedName("reload_items")
    RELOAD_ITEMS,

    @SerializedName("none")
    NONE
}
