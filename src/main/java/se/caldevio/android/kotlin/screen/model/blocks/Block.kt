package se.caldevio.android.kotlin.screen.model.blocks

import android.text.Layout
import android.view.Gravity
import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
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
    @Transient open val accessibility: Accessibility?,
) {
    companion object {
        // Empty, centered text block used as the default.
        private val defaultPart: Block = Text(
            XMLAttributedText.Builder()
                .withText("")
                .withColor(ColorReference("alert"))
                .withAlignment(Layout.Alignment.ALIGN_CENTER)
                .build(),
            false,
            null,
            false,
            null,
            LayoutMode.Hug(0),
            LayoutMode.Hug(0),
            Alignment.CENTER,
            Alignment.CENTER,
            Margins(0, 0, 0, 0),
            Padding(0, 0, 0, 0),
            null,
            null,
        )
    }

    data class Accessibility(
        val hideForAssistiveTechnology: Boolean?,
        val label: String?,
        val descriptor: Descriptor?,
    ) {
        sealed class Descriptor {
            object Paragraph : Descriptor()
            data class Heading(
                val level: Int
            ) : Descriptor()

            companion object {
                /**
                 * Gson picks the subtype from the "type" member. For example,
                 * {"type":"heading","level":2} becomes Heading(2) and {"type":"paragraph"} becomes
                 * Paragraph.
                 */
                fun gsonFactory(): RuntimeTypeAdapterFactory<Descriptor> =
                    RuntimeTypeAdapterFactory.of(Descriptor::class.java, "type")
                        .registerSubtype(Paragraph::class.java, "paragraph")
                        .registerSubtype(Heading::class.java, "heading")
            }
        }
    }

    /**
     * Combines both axes into one Android gravity. For example, vertical END with horizontal START
     * gives Gravity.BOTTOM or Gravity.START.
     */
    val gravity: Int
        get() = verticalAlignment.toGravity() or horizontalAlignment.toGravity(false)

    enum class Alignment {
        // JSON values are the lowercase names "start", "center" and "end".
        @SerializedName("start") START,
        @SerializedName("center") CENTER,
        @SerializedName("end") END;

        // Defaults to the vertical axis, so horizontal callers must pass false. START and END map
        // to relative gravity, which mirrors in right-to-left layouts.
        fun toGravity(isVertical: Boolean = true): Int =
            when (this) {
                START -> if (isVertical) Gravity.TOP else Gravity.START
                CENTER -> if (isVertical) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
                END -> if (isVertical) Gravity.BOTTOM else Gravity.END
            }
    }

    data class Animation(
        val url: String,
        val playCount: Int,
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

    class Button(
        val title: XMLAttributedText,
        val subtitle: XMLAttributedText?,
        val action: Action,
        private val color: DynamicColor,
        private val highlightColor: DynamicColor,
        private val iconTitleGutter: Int,
        private val icon: Icon?,
        private val subtitleIcon: Icon?,
        private val edgeIcon: Icon?,
        private val titleAlignment: TitleAlignment?,
        private val disabledState: DisabledState?,
        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?,
        @Transient private var isEnabled: Boolean = true,
        @Transient private var enabledByStatus: Map<String, Boolean>? = null,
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
        // A button title accepts only start or center, unlike the general Alignment.
        enum class TitleAlignment {
            @SerializedName("start")
            START,

            @SerializedName("center")
            CENTER,
        }

    }

}
