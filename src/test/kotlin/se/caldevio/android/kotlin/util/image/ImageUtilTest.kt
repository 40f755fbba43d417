package se.caldevio.android.kotlin.util.image

import android.widget.ImageView
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost

/**
 * The image loaders keep the user's session to the app's own server: an image URL from the
 * server's data that names another host is fetched without it.
 */
@RunWith(RobolectricTestRunner::class)
class ImageUtilTest {
    private val host = AppHost().start()
    private val otherHost = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        otherHost.shutdown()
        host.stop()
    }

    @Test
    fun anImageOnAnotherHostIsFetchedWithoutTheSessionCookie() {
        ImageUtil.setImageFromURL(ImageView(host.app), 0, otherHost.url("/a.png").toString(), R.drawable.placeholder_doctor) {}
        se.caldevio.android.kotlin.util.ImageUtil.setImageFromURL(ImageView(host.app), 0, otherHost.url("/b.png").toString())
        repeat(2) { assertNull(otherHost.takeRequest(10, TimeUnit.SECONDS)!!.getHeader("Cookie")) }
    }
}
