/*
 * Lists the completion outcomes, which Gson maps from lowercase JSON strings through their
 * SerializedName values.
 */
package se.caldevio.android.kotlin.screen.model

import com.google.gson.annotations.SerializedName

enum class CompletionType {
    @SerializedName("reload")
    RELOAD,
    @SerializedName("finish")
    FINISH,
    @SerializedName("relaunch")
    RELAUNCH,
    @SerializedName("action")
    ACTION
}
