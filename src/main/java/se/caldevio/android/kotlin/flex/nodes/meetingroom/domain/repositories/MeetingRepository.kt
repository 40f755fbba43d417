/*
 * Gives the meeting room's calls as RxJava Singles, each with one value or one error; info and
 * hang up take a meeting id, such as the one an OnGoingVideoMeeting carries.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.repositories

import io.reactivex.rxjava3.core.Single
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.OnGoingVideoMeeting
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.VideoMeetingInfo

interface MeetingRepository {
    fun getOnGoingVideoMeeting(): Single<OnGoingVideoMeeting>

    fun getVideoMeetingInfo(meetingId: String): Single<VideoMeetingInfo>

    fun hangUp(meetingId: String): Single<Unit>
}
