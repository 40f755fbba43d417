package se.caldevio.android.kotlin.screen.model

import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.screen.model.action.Action

/**
 * Alert action
 *
 * @param message Message to be seen in the alert dialog
 * @param items List of items that can be clicked
 */
data class IconDialogData(
        val title: String,
        val message: String,
        val image: RemoteImage,
        val orientation: AlertActionOrientation,
        val items: List<Item>) : ActionData() {

    /**
     * Orientation for the list of items - vertical or horizontal
     */
    enum class AlertActionOrientation {
        /**
         * Gson matches these lowercase JSON strings exactly. An unknown string gives null, even
         * though the property type is non-null.
         */
        @SerializedName("vertical") VERTICAL,
        @SerializedName("horizontal") HORIZONTAL
    }

    /**
     * Item of the action alert
     */
    data class Item(val title: String,
                    val action: Action,
                    val style: AlertActionItemStyle?) : ActionData() {

        /**
         * Types of action items
         */
        enum class AlertActionItemStyle {
            /**
             * Style is nullable, so an item with a missing or unrecognised style is still built,
             * with a null style.
             */
            @SerializedName("normal") NORMAL,
            @SerializedName("link") LINK,
            @SerializedName("close") CLOSE,
            @SerializedName("cancel") CANCEL
        }
    }
}
