package se.caldevio.android.kotlin.screen.model.input

import android.text.InputType as AndroidInputType
import android.view.inputmethod.EditorInfo
import com.google.gson.annotations.SerializedName

import se.caldevio.android.kotlin.screen.model.ScreenPart

abstract class InputPart : ScreenPart() {

    /**
     * Gson skips transient fields, so the listener is never read from or written to JSON and has
     * to be set after parsing.
     */
    @Transient
    open var inputEventListener: ScreenInputEvent.Listener? = null

    /**
     * Gson skips this field too. It stays null unless a subclass supplies the ID.
     */
    @Transient
    open val inputId: String? = null

    /**
     * Defaults to a single entry, which may be null. Parts that hold several inputs can override
     * this to list each key.
     */
    open val inputIds: List<String?>
        get() = listOf(inputId)

    /**
     * Updates a value (if applicable) for the specified key.
     *
     * @param key ID of the input part that should be updated.
     * @param value New value to set.
     * @param isToggle Indicate if the input part being updated resulted from a toggle action or not.
     */
    abstract fun update(key: String, value: Any?, isToggle: Boolean = false): InputPart

    abstract fun value(key: String): Any?

    enum class InputType {

        /**
         * Standard text keyboard.
         */
        @SerializedName("text")
        TEXT,

        /**
         * Optimize for URLs.
         */
        @SerializedName("url")
        URL,

        /**
         * Optimize for numbers 0-9.
         */
        @SerializedName("number")
        NUMBER,

        /**
         * Optimize for phone numbers.
         */
        @SerializedName("phone")
        PHONE,

        /**
         * Optimize for emails.
         */
        @SerializedName("email")
        EMAIL,

        /**
         * Optimize for passwords.
         */
        @SerializedName("text_password")
        TEXT_PASSWORD,

        @SerializedName("null")
        NULL;

        companion object {
            val defaultInputType = NULL

            /**
             * A null argument falls into else as well, giving TYPE_NULL, the same result as NULL.
             */
            fun toAndroidInputType(inputType: InputType?): Int =
                when (inputType) {
                    TEXT -> AndroidInputType.TYPE_CLASS_TEXT
                    URL -> AndroidInputType.TYPE_CLASS_TEXT or AndroidInputType.TYPE_TEXT_VARIATION_URI
                    NUMBER -> AndroidInputType.TYPE_CLASS_NUMBER
                    PHONE -> AndroidInputType.TYPE_CLASS_PHONE
                    EMAIL -> AndroidInputType.TYPE_CLASS_TEXT or AndroidInputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    TEXT_PASSWORD -> AndroidInputType.TYPE_CLASS_TEXT or AndroidInputType.TYPE_TEXT_VARIATION_PASSWORD
                    else -> AndroidInputType.TYPE_NULL
                }
        }
    }

    /**
     * Possible action labels for the IME editing key.
     */
    enum class ImeAction {
        /**
         * In JSON these constants appear as the lowercase strings given in SerializedName.
         */
        @SerializedName("next")
        NEXT,

        /**
         * Done the data input.
         */
        @SerializedName("done")
        DONE,

        /**
         * Send the data to the target.
         */
        @SerializedName("send")
        SEND,

        /**
         * User is taken to the target of the text field.
         */
        @SerializedName("go")
        GO,

        /**
         * Search within the target, e.g. a web page.
         */
        @SerializedName("search")
        SEARCH,

        @SerializedName("unspecified")
        UNSPECIFIED;

        companion object {
            val defaultImeAction = UNSPECIFIED

            /**
             * A null argument maps to IME_ACTION_UNSPECIFIED, the same result as UNSPECIFIED.
             */
            fun toAndroidImeAction(imeAction: ImeAction?): Int =
                when (imeAction) {
                    NEXT -> EditorInfo.IME_ACTION_NEXT
                    DONE -> EditorInfo.IME_ACTION_DONE
                    SEND -> EditorInfo.IME_ACTION_SEND
                    GO -> EditorInfo.IME_ACTION_GO
                    SEARCH -> EditorInfo.IME_ACTION_SEARCH
                    else -> EditorInfo.IME_ACTION_UNSPECIFIED
                }
        }
    }
}
