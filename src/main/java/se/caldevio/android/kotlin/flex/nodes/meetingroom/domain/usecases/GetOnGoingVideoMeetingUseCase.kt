/*
 * Fetches the ongoing video meeting. The repository's Single is passed through unchanged, and
 * SingleUseCase.execute runs it on the thread executor and delivers it on the post-execution
 * thread.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases

import io.reactivex.rxjava3.core.Single
import se.caldevio.android.kotlin.domain.executor.PostExecutionThread
import se.caldevio.android.kotlin.domain.executor.ThreadExecutor
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.OnGoingVideoMeeting
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.repositories.MeetingRepository

class GetOnGoingVideoMeetingUseCase(
    private val meetingRepository: MeetingRepository,
    threadExecutor: ThreadExecutor,
    postExecutionThread: PostExecutionThread
) : SingleUseCase<OnGoingVideoMeeting, Unit>(threadExecutor, postExecutionThread) {

    /**
     * Takes no input, so callers pass Unit.
     */
    override fun buildUseCaseSingle(params: Unit): Single<OnGoingVideoMeeting> =
        meetingRepository.getOnGoingVideoMeeting()
}
