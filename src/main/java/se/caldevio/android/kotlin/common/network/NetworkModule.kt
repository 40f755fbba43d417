package se.caldevio.android.kotlin.common.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.dsl.module
import se.caldevio.android.kotlin.api.RequestConfigImpl
import se.caldevio.android.kotlin.login.Session
import java.net.HttpCookie

/**
 * The system property that points every call of the app's client (API, screen web socket,
 * images) at another server, e.g. `http://127.0.0.1:8080`; unset, the URLs stay as built.
 */
const val SERVER_OVERRIDE_PROPERTY = "caldevio.server"

/**
 * The app's OkHttp client: it sends the user's credentials with each request and keeps the
 * session that a response sets.
 */
val networkModule = module {
    single {
        OkHttpClient.Builder()
            .addInterceptor(serverOverride)
            .addInterceptor(credentials)
            .build()
    }
}

private val serverOverride = Interceptor { chain ->
    val request = chain.request()
    val server = System.getProperty(SERVER_OVERRIDE_PROPERTY)?.toHttpUrlOrNull()
        ?: return@Interceptor chain.proceed(request)
    val url = request.url.newBuilder()
        .scheme(server.scheme).host(server.host).port(server.port)
        .username("").password("")
        .build()
    chain.proceed(request.newBuilder().url(url).header("X-Forwarded-Host", request.url.host).build())
}

private val credentials = Interceptor { chain ->
    val request = chain.request()
    val config = RequestConfigImpl()
    val headers = config.get(config.shouldUseFullAppId(request.url.toString()))
    val response = chain.proceed(request.newBuilder().apply {
        headers.forEach { (name, value) -> if (request.header(name) == null) header(name, value) }
    }.build())
    // A session cookie in the answer replaces the one kept; an expired one ends it.
    response.headers("Set-Cookie")
        .flatMap { runCatching { HttpCookie.parse(it) }.getOrDefault(emptyList()) }
        .lastOrNull { it.name == Session.COOKIE }
        ?.let { if (it.hasExpired() || it.value.isEmpty()) Session.clear() else Session.set(it.value) }
    response
}
