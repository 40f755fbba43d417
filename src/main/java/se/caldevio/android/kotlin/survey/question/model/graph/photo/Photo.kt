package se.caldevio.android.kotlin.survey.question.model.graph.photo

import android.net.Uri
import se.caldevio.android.events.StateEvent

/**
 * A photo added to a photo question: where the file is, how far its upload has come, and the code
 * the server gave it once uploaded.
 */
class Photo(
    val uri: Uri,
    var state: StateEvent.State = StateEvent.State.IDLE,
    var imageCode: String? = null,
    val isEncrypted: Boolean = false
)
