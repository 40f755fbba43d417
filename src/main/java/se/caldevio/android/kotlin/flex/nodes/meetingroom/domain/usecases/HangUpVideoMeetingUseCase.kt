/*
 * Hangs up a video meeting by id. The repository's Single completes with Unit on success and
 * errors otherwise; SingleUseCase schedules it and delivers the result.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases

import io.reactivex.rxjava3.core.Single
import se.caldevio.android.kotlin.domain.executor.PostExecutionThread
import se.caldevio.android.kotlin.domain.executor.ThreadExecutor
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.repositories.MeetingRepository

class HangUpVideoMeetingUseCase(
    private val meetingRepository: MeetingRepository,
    threadExecutor: ThreadExecutor,
    postExecutionThread: PostExecutionThread
) : SingleUseCase<Unit, HangUpVideoMeetingUseCase.Parameters>(threadExecutor, postExecutionThread) {

    /**
     * The id of the meeting to hang up.
     */
    data class Parameters(val meetingId: String)

    override fun buildUseCaseSingle(params: Parameters): Single<Unit> =
        meetingRepository.hangUp(params.meetingId)
}
