/*
 * Each call takes its whole path through @Url, so the one interface serves whatever paths are
 * configured. The info call adds meeting_id as a query parameter; hang up posts a JSON object and
 * keeps the response body unparsed.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.datasource.remote

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.VideoMeetingInfo

/**
 * The meeting room's calls; their paths come from the app config's meeting_video_endpoints.
 */
interface MeetingRoomAPI {
    @GET
    fun getOnGoingVideoMeeting(@Url url: String): Call<OnGoingVideoMeetingData>

    @GET
    fun getVideoMeetingInfo(@Url url: String, @Query("meeting_id") meetingId: String): Call<VideoMeetingInfo>

    @POST
    fun hangUp(@Url url: String, @Body body: JsonObject): Call<ResponseBody>
}
