package se.caldevio.android.kotlin.survey.question.model.graph.photo

import android.graphics.Bitmap
import android.net.Uri
import se.caldevio.android.events.StateEvent

/**
 * A photo added to a photo question: where the file is, how far its upload has come, the code
 * the server gave it once uploaded, and its thumbnail once made.
 */
class Photo(
    val uri: Uri,
    var state: StateEvent.State = StateEvent.State.IDLE,
    var imageCode: String? = null,
    val isEncrypted: Boolean = false,
    var thumbnail: Bitmap? = null
)
