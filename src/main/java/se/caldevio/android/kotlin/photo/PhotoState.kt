package se.caldevio.android.kotlin.photo

import android.graphics.Bitmap
import android.net.Uri
import se.caldevio.android.events.PhotoEvent

/**
 * What PhotoManager reports about one photo: its upload state (with the server's image code once
 * uploaded), that it was added, or its thumbnail. Every state is also a PhotoEvent, so the question
 * models that keep the last event per photo take these as they are.
 */
open class PhotoState(state: State, uri: Uri, imageCode: String? = null) : PhotoEvent(state, uri, imageCode) {

    /**
     * The photo at [uri] was picked or taken and its upload is about to start.
     */
    class Add(val uri: Uri) : PhotoState(State.IDLE, uri)

    /**
     * A small picture of the photo at [uri], to show while it uploads.
     */
    class Thumbnail(val uri: Uri, val bitmap: Bitmap) : PhotoState(State.IDLE, uri)
}
