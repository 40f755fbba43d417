package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.repositories

import org.koin.dsl.module
import retrofit2.Retrofit
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.flex.nodes.meetingroom.datasource.remote.MeetingRoomAPI

/**
 * The endpoints are read from the app config at each call, so a refreshed config applies at once.
 */
val meetingRepositoryModule = module {
    single<MeetingRepository> {
        val appConfigManager = get<AppConfigManager>()
        MeetingRepositoryImpl(get<Retrofit>().create(MeetingRoomAPI::class.java)) {
            appConfigManager.config.meetingVideoEndpoints
        }
    }
}
