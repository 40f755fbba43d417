// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/**
 * The routes of files: a user's documents (`GET /api/user/documents/{id}`, the attachments of the
 * messages in the user's inbox now, read from `documents/<id>.pdf`) and media that players fetch
 * themselves (`GET /media/{name}`, from `media/<name>`). Photos a survey uploads
 * (`POST /api/user/documents`, multipart part `file`) are kept by the code given back.
 */
class DocumentRoutes private constructor(private val data: DataFiles, private val misc: MiscRoutes) {

    /** The uploaded files by their code. */
    val uploads = mutableMapOf<String, ByteArray>()

    private fun file(name: String, type: String): MockResponse {
        val file = java.io.File(data.dir, name).takeIf { it.isFile } ?: throw HttpError(404, "file_not_found")
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(file.readBytes()))
    }

    private fun register(router: Router) {
        router.get("/api/user/documents/{id}") { call ->
            val messages = misc.inbox(call.requireUser()).map { it.asJsonObject }
            val ids = messages.flatMap { it.getAsJsonObject("content").getAsJsonArray("attachments")?.map { a -> a.asJsonObject.get("id").asString }.orEmpty() }
            if (call.param("id") !in ids) throw HttpError(404, "document_not_found")
            file("documents/${call.param("id")}.pdf", "application/pdf")
        }
        router.post("/api/user/documents") { call ->
            call.requireUser()
            val code = "document-${uploads.size + 1}"
            uploads[code] = call.multipartFile()
            Replies.json(com.google.gson.JsonObject().apply { addProperty("code", code) })
        }
        router.get("/media/{name}") { call ->
            val name = call.param("name")
            file("media/$name", if (name.endsWith(".png")) "image/png" else "video/mp4")
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles, misc: MiscRoutes): DocumentRoutes = DocumentRoutes(data, misc).also { it.register(router) }
    }
}
