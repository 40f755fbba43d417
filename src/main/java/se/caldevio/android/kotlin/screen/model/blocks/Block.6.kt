package se.caldevio.android.kotlin.screen.model.blocks

import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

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
    data class Pdf(
        val relativeUrl: String,
        val title: String?,
        val action: Action?,
        val onLoadAction: Action?,
        val onLoadFailedAction: Action?,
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
    )

    sealed class LayoutMode {
        /**
         * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson can
         * use. A missing weight then stays 1.
         */
        data class Stretch(val weight: Int = 1) : LayoutMode()
        data class Hug(val minSize: Int) : LayoutMode()
        data class Fixed(val size: Int) : LayoutMode()

        /**
         * Each new LayoutMode subtype needs its own registration and label here.
         */
        companion object {
            // Gson picks the subtype from the "type" field.
            fun gsonFactory(): RuntimeTypeAdapterFactory<LayoutMode> = RuntimeTypeAdapterFactory
                .of(LayoutMode::class.java, "type")
                .registerSubtype(Stretch::class.java, "stretch")
                .registerSubtype(Hug::class.java, "hug")
                .registerSubtype(Fixed::class.java, "fixed")
        }
    }
}
