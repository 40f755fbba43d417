/*
 * All reads go to an in-memory store taken from java.net.CookieManager. The constructor loads the
 * saved JSON array into that store. Every add, remove or removeAll rewrites the whole array to the
 * "cookies" preferences file, while get, getCookies and getURIs never touch preferences.
 */
package se.caldevio.android.kotlin.util

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A [CookieStore] that keeps its cookies in the app's preferences, so the session cookie survives a
 * restart. It works on an in-memory store and writes the whole set after each change.
 */
class PersistentCookieStore(context: Context) : CookieStore {
    companion object {
        private const val PREFS = "cookies"
        private const val KEY = "cookies"

        val module = module {
            single { PersistentCookieStore(androidContext()) }
        }
    }

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val store: CookieStore = CookieManager().cookieStore

    init {
        // With nothing saved, "[]" parses as an empty array. A saved entry without a name or value
        // makes getString throw, which fails construction.
        val saved = JSONArray(prefs.getString(KEY, "[]"))
        for (i in 0 until saved.length()) {
            val json = saved.getJSONObject(i)
            val cookie = HttpCookie(json.getString("name"), json.getString("value")).apply {
                domain = json.optString("domain").ifEmpty { null }
                path = json.optString("path").ifEmpty { null }
                // When no max age was saved, -1 is used, which HttpCookie treats as a cookie with
                // no set lifetime.
                maxAge = json.optLong("max_age", -1L)
                secure = json.optBoolean("secure")
                version = json.optInt("version")
            }
            // A blank saved uri is restored as null, and add accepts null.
            val uri = json.optString("uri").ifEmpty { null }?.let { URI(it) }
            store.add(uri, cookie)
        }
    }

    override fun add(uri: URI?, cookie: HttpCookie) {
        store.add(uri, cookie)
        save()
    }

    override fun get(uri: URI): List<HttpCookie> = store.get(uri)

    override fun getCookies(): List<HttpCookie> = store.cookies

    override fun getURIs(): List<URI> = store.urIs

    /**
     * remove and removeAll save even when nothing was removed.
     */
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean = store.remove(uri, cookie).also { save() }

    override fun removeAll(): Boolean = store.removeAll().also { save() }

    private fun save() {
        val all = JSONArray()
        // Each cookie is saved with the first URI it was added for, which is what get(uri) matches.
        val byUri = store.urIs.flatMap { uri -> store.get(uri).map { uri to it } }.distinctBy { it.second }
        for ((uri, cookie) in byUri) {
            // Expired cookies are left out here, so they are not loaded again after a restart.
            if (cookie.hasExpired()) continue
            all.put(JSONObject().apply {
                put("uri", uri.toString())
                put("name", cookie.name)
                put("value", cookie.value)
                put("domain", cookie.domain ?: "")
                put("path", cookie.path ?: "")
                put("max_age", cookie.maxAge)
                put("secure", cookie.secure)
                put("version", cookie.version)
            })
        }
        // apply writes in the background; the in-memory store already holds the change.
        prefs.edit().putString(KEY, all.toString()).apply()
    }
}
