package se.caldevio.android.kotlin.applogging

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import se.caldevio.android.kotlin.storage.SharedPrefs

/**
 * The log lines that wait to be sent to the server, kept in the preferences file "app_logs" so
 * that they survive a crash. Only the newest [MAX_LOGS] are kept.
 */
class LogsStorage : SharedPrefs(PREFS_NAME, Context.MODE_PRIVATE) {

    data class Log(
        val timestamp: Long,
        val level: Level,
        val loggerName: String,
        val message: String
    ) {
        enum class Level { DEBUG, INFO, WARN, ERROR }
    }

    private val gson = Gson()
    private val listType = object : TypeToken<List<Log>>() {}.type

    @Synchronized
    fun add(log: Log) {
        write((read() + log).takeLast(MAX_LOGS))
    }

    @Synchronized
    fun getAll(): List<Log> = read()

    /**
     * Removes the given logs, keeping any added since they were read.
     */
    @Synchronized
    fun remove(logs: List<Log>) {
        val sent = logs.toSet()
        write(read().filterNot { it in sent })
    }

    private fun read(): List<Log> =
        prefs.getString(LOGS, null)?.let { runCatching { gson.fromJson<List<Log>>(it, listType) }.getOrNull() }
            ?: emptyList()

    private fun write(logs: List<Log>) {
        prefs.edit().putString(LOGS, gson.toJson(logs)).apply()
    }

    companion object {
        private const val PREFS_NAME = "app_logs"
        private const val LOGS = "logs"
        const val MAX_LOGS = 200
    }
}
