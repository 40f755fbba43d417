package se.caldevio.android.kotlin.screen.model.blocks

import android.widget.LinearLayout
import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.action.Action

sealed class Block(
    @Transient open val bgColor: DynamicColor?,
    @Transient open val horizontalLayout: LayoutMode,
    @Transient open val verticalLayout: LayoutMode,
    @Transient open val horizontalAlignment: Alignment,
    @Transient open val verticalAlignment: Alignment,
    @Transient open val margins: Margins,
    @Transient open val padding: Padding,
    @Transient open val cornerRadius: Float?,
    @Transient open val accessibility: Accessibility?
) {
    data class Shadow(val offset: Int) {
        // Elevation is the offset plus a third of it, in integer steps.
        fun toElevation(): Float {
            // Integer division truncates before adding, e.g. offset 7 gives 7 + 2 = 9, so 9f;
            // offset 2 gives 2f.
            return (offset + offset / 3).toFloat()
        }
    }

    data class StackContainer(
        val items: List<Block>,
        val orientation: Orientation,
        val highlightColor: DynamicColor?,
        val action: Action?,
        val shadow: Shadow?,
        val scrollable: Scrollable?,
        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?
    ) : Block(
        bgColor,
        horizontalLayout,
        verticalLayout,
        horizontalAlignment,
        verticalAlignment,
        margins,
        padding,
        cornerRadius,
        accessibility
    ) {

        enum class Orientation {
            /**
             * Only these lowercase JSON strings map to the constants; Gson leaves any other string
             * as null.
             */
            @SerializedName("vertical")
            VERTICAL,

            @SerializedName("horizontal")
            HORIZONTAL;

            /**
             * Returns the LinearLayout orientation constant for setOrientation.
             */
            fun toOrientationMode(): Int {
                return when (this) {
                    VERTICAL -> LinearLayout.VERTICAL
                    HORIZONTAL -> LinearLayout.HORIZONTAL
                }
            }
        }

        data class Scrollable(
            val itemsPercentageOfParentWidth: Double
        )
    }
}
