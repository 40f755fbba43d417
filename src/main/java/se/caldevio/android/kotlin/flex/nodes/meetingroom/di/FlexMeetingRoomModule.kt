package se.caldevio.android.kotlin.flex.nodes.meetingroom.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.GetOnGoingVideoMeetingUseCase
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.GetVideoMeetingInfoUseCase
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.HangUpVideoMeetingUseCase
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.FlexMeetingRoomViewModel

/**
 * The meeting room's view model, built from the fragment's data and flex context (in that order),
 * and its use cases, each new for each view model.
 */
object FlexMeetingRoomModule {
    fun get(): Module = module {
        factory { GetOnGoingVideoMeetingUseCase(get(), get(), get()) }
        factory { GetVideoMeetingInfoUseCase(get(), get(), get()) }
        factory { HangUpVideoMeetingUseCase(get(), get(), get()) }
        viewModel { (data: FlexFragmentData.MeetingRoom, flexContext: FlexContext) ->
            FlexMeetingRoomViewModel(data, flexContext, get(), get(), get(), get())
        }
    }
}
