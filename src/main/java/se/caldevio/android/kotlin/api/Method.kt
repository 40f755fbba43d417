package se.caldevio.android.kotlin.api

/**
 * The HTTP methods that a server-described call can name.
 */
enum class Method {
    GET, POST, PUT, PATCH, DELETE
}
