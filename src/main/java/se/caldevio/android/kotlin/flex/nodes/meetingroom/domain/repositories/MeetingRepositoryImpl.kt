/*
 * Turns the meeting room API's Retrofit calls into Singles. Each method resolves its path through
 * endpoint, runs the call through run, and then maps or returns the body. endpoint and run throw
 * IOException for a missing path, a non-2xx answer or an empty body, and Single.fromCallable
 * delivers that as the Single's error.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.repositories

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import retrofit2.Call
import se.caldevio.android.kotlin.flex.nodes.meetingroom.datasource.remote.MeetingRoomAPI
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoEndpoints
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.OnGoingVideoMeeting
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.VideoMeetingInfo

/**
 * Makes the meeting room's calls on the endpoints of the current app config; each Single runs its
 * call when subscribed, and fails on an unset endpoint, an error answer or a network error.
 */
class MeetingRepositoryImpl(
    private val api: MeetingRoomAPI,
    private val endpoints: () -> MeetingVideoEndpoints
) : MeetingRepository {

    override fun getOnGoingVideoMeeting(): Single<OnGoingVideoMeeting> = Single.fromCallable {
        // endpoints() is called inside the callable, so each subscription uses the config as it
        // stands at that moment.
        val data = run(api.getOnGoingVideoMeeting(endpoint(endpoints().ongoingMeeting, "ongoing_meeting")))
        val session = data.opentokSession
        // A session is built only when the key, session id and token are all present; if any is
        // null, the meeting comes back with a null session.
        val videoSession = if (session?.apiKey != null && session.sessionId != null && session.token != null) {
            OnGoingVideoMeeting.VideoSession(session.apiKey, session.sessionId, session.token)
        } else {
            null
        }
        OnGoingVideoMeeting(data.meetingId, videoSession)
    }

    override fun getVideoMeetingInfo(meetingId: String): Single<VideoMeetingInfo> = Single.fromCallable {
        run(api.getVideoMeetingInfo(endpoint(endpoints().meetingInfo, "meeting_info"), meetingId))
    }

    override fun hangUp(meetingId: String): Single<Unit> = Single.fromCallable {
        val body = JsonObject().apply { addProperty("meeting_id", meetingId) }
        // The response body is closed at once, since only the success status matters; the Single
        // then yields Unit.
        run(api.hangUp(endpoint(endpoints().hangUp, "hang_up"), body)).close()
    }

    private fun endpoint(path: String?, name: String): String =
        path ?: throw IOException("No meeting video endpoint $name in the app config")

    private fun <T> run(call: Call<T>): T {
        // execute() blocks the subscribing thread; SingleUseCase subscribes on its thread
        // executor's scheduler.
        val response = call.execute()
        if (!response.isSuccessful) {
            throw IOException("${call.request().url} answered ${response.code()}")
        }
        return response.body() ?: throw IOException("${call.request().url} answered no body")
    }
}
