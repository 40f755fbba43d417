package se.caldevio.android.kotlin.applogging

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.util.SystemUtil

/**
 * Remote logging: RemoteLog hands its lines here when the app config enables it; they are kept in
 * [LogsStorage] and sent with [send] (when the app comes to the foreground, on logout, at the end
 * of a meeting) to `POST /api/app/logs`, then removed.
 */
object AppLogging : KoinComponent {

    private val systemUtil: SystemUtil by inject()
    private val storage by lazy { LogsStorage() }

    fun log(message: String, level: LogsStorage.Log.Level, loggerName: String) {
        storage.add(LogsStorage.Log(System.currentTimeMillis(), level, loggerName, message))
    }

    fun send() {
        val logs = storage.getAll()
        if (logs.isEmpty()) return
        val body = JsonObject().apply {
            add("device", systemUtil.deviceInfo())
            add("logs", JsonArray().apply {
                logs.forEach { log ->
                    add(JsonObject().apply {
                        addProperty("timestamp", log.timestamp)
                        addProperty("level", log.level.name)
                        addProperty("logger_name", log.loggerName)
                        addProperty("message", log.message)
                    })
                }
            })
        }
        // Kept on failure, to be sent next time.
        HTTP.post("/api/app/logs").body(body).request({ storage.remove(logs) }, { })
    }
}
