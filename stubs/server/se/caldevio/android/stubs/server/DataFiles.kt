// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

/**
 * The stand-in server's content: plain files under [dir] (by default `stubs/server/data`, a path
 * relative to the project root, where tests and the start command run).
 */
class DataFiles(val dir: File = File(DEFAULT_DIR)) {

    fun file(name: String): File {
        val file = File(dir, name)
        require(file.isFile) { "Stand-in server data file not found: ${file.absolutePath}" }
        return file
    }

    fun text(name: String): String = file(name).readText()

    fun json(name: String): JsonElement = JsonParser.parseString(text(name))

    companion object {
        const val DEFAULT_DIR = "stubs/server/data"
    }
}
