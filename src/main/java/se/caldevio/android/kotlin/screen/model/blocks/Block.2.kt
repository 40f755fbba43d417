package se.caldevio.android.kotlin.screen.model.blocks

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.action.Action

@Keep
sealed class Block {

    @Keep
    data class Button(
        val title: XMLAttributedText,
        val subtitle: XMLAttributedText?,
        val action: Action,
        val color: DynamicColor,
        val highlightColor: DynamicColor,
        val iconTitleGutter: Int,
        val icon: Icon?,
        val subtitleIcon: Icon?,
        val edgeIcon: Icon?,
        val titleAlignment: TitleAlignment?,
        val disabledState: DisabledState?,

        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?,

        @Transient
        var isEnabled: Boolean,
        @Transient
        private var enabledByStatus: MutableMap<String, Boolean>?
    ) : Block() {

        enum class TitleAlignment {
            @SerializedName("start")
            START,
            @SerializedName("center")
            CENTER
        }

        /**
         * Build the hash map with all inputs defined for a state, initializing all of them to _false_.
         */
        fun initializeStatus() {
            // Runs only while the map is null, so later calls never reset recorded validity. Gson
            // skips @Transient fields, so a parsed button starts with a null map.
            if (enabledByStatus == null) {
                enabledByStatus = mutableMapOf()
                disabledState?.enabledByInputIds?.forEach { inputId ->
                    enabledByStatus?.put(inputId, false)
                }
                // With no disabledState the button is enabled. With one, it stays disabled until
                // updateEnabled runs, even if enabledByInputIds is empty.
                isEnabled = disabledState == null
            }
        }

        /**
         * Update the state of a status and check if the button should be enabled.
         * By default all of them are considered to be false, once an enabled condition is met
         * for that whole status, the isEnabled variable will be set to true.
         * Only one invalid input will make it false again.
         *
         * @param inputId The unique identifier of the input
         * @param valid The current validity of that input
         *
         * @returns _true_ if the stored validity of that input has changed
         */
        fun updateEnabled(inputId: String, valid: Boolean): Boolean {
            val alreadyThere = enabledByStatus?.get(inputId)
            enabledByStatus?.put(inputId, valid)
            // Any stored false disables the button. For inputs a and b, valid a alone keeps it
            // disabled, and valid b then enables it.
            isEnabled = enabledByStatus?.values?.contains(false) != true
            // An id not seen before reads as null here, so it always counts as changed.
            return alreadyThere != valid
        }
    }
}
