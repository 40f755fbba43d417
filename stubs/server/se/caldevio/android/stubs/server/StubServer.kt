/*
 * Stand-in for the app's own backend server (its HTTP API and its web socket), which can't be had
 * here. It listens on 127.0.0.1 at a free port and computes each answer from the request, from its
 * in-memory [ServerState] (users, sessions, SMS codes, ...) and from the content files under
 * stubs/server/data. Tests start it; so does the README's start command.
 */
package se.caldevio.android.stubs.server

import java.net.InetAddress
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The stand-in server. JSON is snake_case; the session travels as the cookie `sessionid`; every
 * error answer is `{"message", "title"?, "retry_enabled"?, "vl_error"?}`.
 */
class StubServer(data: DataFiles = DataFiles()) {

    /** What the server knows; the host reads and seeds it (e.g. the SMS code a phone received). */
    val state = ServerState(data)

    private val router = Router(state).also { CoreRoutes.register(it) }
    val misc = MiscRoutes.register(router, state)
    val start = StartRoutes.register(router, data)
    val practice = PracticeRoutes.register(router, data)
    val screens = ScreenRoutes.register(router, data)
    val bankId = BankIdRoutes.register(router, state)
    val login = LoginRoutes.register(router, state, start, misc)
    val documents = DocumentRoutes.register(router, data, misc)
    val flex = FlexRoutes.register(router, data)
    val flow = FlowRoutes.register(router, data, practice)
    val meetings = MeetingRoutes.register(router, data)
    val tracking = TrackingRoutes.register(router)
    val surveys = SurveyRoutes.register(router, data, meetings)
    val payments = PaymentRoutes.register(router, data)

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                synchronized(state) { router.dispatch(request) }
        }
    }

    init {
        // MockWebServer logs every request at INFO
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
    }

    fun start() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun stop() {
        server.shutdown()
    }

    /** `http://127.0.0.1:<port>`, without a trailing slash. */
    val baseUrl: String get() = url("/").removeSuffix("/")

    /** The address of [path] (with any query) on this server; MockWebServer's own names the host "localhost". */
    fun url(path: String): String = server.url(path).newBuilder().host("127.0.0.1").build().toString()
}
