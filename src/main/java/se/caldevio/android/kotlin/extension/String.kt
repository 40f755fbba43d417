package se.caldevio.android.kotlin.extension

import android.text.InputType

/**
 * The keyboard capitalisation flag for a server autocapitalization type ("words", "sentences",
 * "all_characters"); anything else, or none, capitalises nothing.
 */
fun String?.toCapType(): Int = when (this) {
    "words" -> InputType.TYPE_TEXT_FLAG_CAP_WORDS
    "sentences" -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    "all_characters" -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    else -> 0
}
