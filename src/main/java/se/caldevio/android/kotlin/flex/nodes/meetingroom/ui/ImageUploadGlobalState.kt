package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

/**
 * The meeting whose user is away picking an image to upload, if any: while it is set, leaving the
 * app is not leaving the meeting. The app clears it when it comes back to the foreground.
 */
object ImageUploadGlobalState {
    @Volatile
    private var meetingId: String? = null

    fun set(meetingId: String) {
        this.meetingId = meetingId
    }

    fun get(): String? = meetingId

    fun delete() {
        meetingId = null
    }

    fun isUserPickingImage(meetingId: String): Boolean = this.meetingId == meetingId
}
