/*
 * Runs the HTTP layer against a StubServer that is started before each test and stopped after it.
 * Requests reach the server through the SERVER_OVERRIDE_PROPERTY system property. Every call goes
 * through answer, which turns the success and failure callbacks into a Result by running the main
 * looper, and on failure also keeps the APIError in error for the test to inspect. login goes
 * through the two login steps, password and then SMS code, using the code the server recorded.
 */
package se.caldevio.android.kotlin.api

import android.os.Looper
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.api.model.toVLError
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.common.network.SERVER_OVERRIDE_PROPERTY
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.stubs.server.StubServer

/**
 * The app's HTTP layer against the running stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class HTTPTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(SERVER_OVERRIDE_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(SERVER_OVERRIDE_PROPERTY)
        server.stop()
        stopKoin()
    }

    /** Waits for the callback, running the main looper that the HTTP layer answers on. */
    private fun <T> answer(call: (onSuccess: (T) -> Unit, onError: (APIError) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        // error is set before result, so it is ready once the loop ends; the failure wraps the
        // APIError's text in an AssertionError, which getOrThrow raises.
        call({ result = Result.success(it) }, { error = it; result = Result.failure(AssertionError(it.toString())) })
        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper every 5 ms for up to 10,000 ms, stopping as soon as either
        // callback has set result.
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result ?: throw AssertionError("no answer")
    }

    /**
     * Last APIError from answer. JUnit makes a new instance for each test, so it starts null in
     * each one.
     */
    private var error: APIError? = null

    private fun login(personalNumber: String, password: String): JsonObject {
        val credentials = JsonObject().apply {
            addProperty("personal_number", personalNumber)
            addProperty("password", password)
        }
        // Only the outcome of this step matters: getOrThrow fails the test if the password is
        // refused.
        answer<JsonObject> { ok, fail -> HTTP.post("/api/user/login/password").body(credentials).request(JsonObject::class.java, ok, fail) }.getOrThrow()
        val phone = server.state.userByPersonalNumber(personalNumber)!!.phone
        // The code goes into the same object, so the SMS step sends the personal number, the
        // password and the code together.
        credentials.addProperty("code", server.state.lastSmsCode(phone))
        return answer<JsonObject> { ok, fail -> HTTP.post("/api/user/login/sms").body(credentials).request(JsonObject::class.java, ok, fail) }.getOrThrow()
    }

    @Test
    fun sessionCookieIsKeptAndSentOnTheNextCall() {
        val sessionId = login("19121212-1212", "tolvan-pass").get("session_id").asString

        assertEquals(sessionId, Session.instance.get())
        // The body carries no credentials, so the right user_id can only come from the session the
        // client keeps.
        val user = answer<JsonObject> { ok, fail -> HTTP.get("/api/user").request(JsonObject::class.java, ok, fail) }.getOrThrow()
        assertEquals("user-1001", user.get("user_id").asString)
    }

    @Test
    fun errorBodyBecomesAPIErrorWithVLError() {
        val body = JsonObject().apply {
            addProperty("device_id", "unknown-device")
            addProperty("signature", "c2lnbmF0dXJl")
            addProperty("timestamp", 1L)
        }
        val result = answer<JsonObject> { ok, fail ->
            assertNotNull(HttpCall("/api/device/login", BaseHttpCall.Method.POST, body).execute(null, JsonObject::class.java, ok, fail))
        }

        assert(result.isFailure)
        val apiError = error!!
        assertEquals(401, apiError.statusCode)
        // Here the message is an error code, and toVLError turns it into the code, title and
        // button text.
        assertEquals("device_not_registered", apiError.message)
        val vlError = apiError.toVLError()!!
        assertEquals("kill_device", vlError.code)
        assertEquals("Device removed", vlError.errorTitle)
        assertEquals("OK", vlError.buttonTitle)
    }

    @Test
    fun wrongPasswordIsAnAPIErrorWithoutVLError() {
        val credentials = JsonObject().apply {
            addProperty("personal_number", "191212121212")
            addProperty("password", "wrong")
        }
        answer<JsonObject> { ok, fail -> HTTP.post("/api/user/login/password").body(credentials).request(JsonObject::class.java, ok, fail) }

        assertEquals(401, error!!.statusCode)
        // For this refusal the message is the raw JSON body, and toVLError gives null.
        assertEquals("""{"error":"Wrong personal number or password."}""", error!!.message)
        assertEquals(null, error!!.toVLError())
    }
}
