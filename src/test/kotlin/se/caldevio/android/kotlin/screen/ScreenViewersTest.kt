/*
 * Opens the viewers screen and follows its actions into other activities, checking each one
 * against what host.server serves. first and find search an activity's view tree for the first
 * view of a given type, and idle advances the main looper by 10 ms. A refresh and a server push
 * must each bring a new version of the screen. The spring details, search, PDF, image, video and
 * YouTube activities must each open with the server's content.
 */
package se.caldevio.android.kotlin.screen

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.VideoView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.activity.ViewImageActivity
import se.caldevio.android.kotlin.pdf.ui.PDFActivity
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.search.ui.SearchActivity
import se.caldevio.android.kotlin.video.VideoPlayerActivity
import se.caldevio.android.kotlin.video.youtube.VideoYoutubeActivity

/**
 * The viewers screen of the stand-in: pull to refresh and live updates redraw it; spring details,
 * search and the PDF, image and video viewers open from its actions with the stand-in's content.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenViewersTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /**
     * The search starts at the window's decor view, so views from the activity's fragments count
     * as well.
     */
    private inline fun <reified V : View> Activity.first(): V? = find(window.decorView, V::class.java)

    /**
     * Searches depth first, checking a view before its children and trying children in index
     * order. The first match wins, and null means no view of that type exists.
     */
    private fun <V : View> find(view: View, type: Class<V>): V? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * Moves the main looper's clock 10 ms ahead and runs whatever falls due, so delayed posts can
     * run between image checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    /**
     * Opens the viewers screen directly by its path, without going through MainActivity.
     */
    private fun viewers() = host.open(ScreenActivity::class.java, ScreenActivity.intent(host.app, "/api/view/viewers"))

    @Test
    fun pullToRefreshReloadsAndAScreenTheServerPushesRedraws() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Viewers and search")
        val screen = host.open(ScreenActivity::class.java, host.nextStarted())
        host.waitForText(screen, "Version 1")

        // Takes the last ScreenFragment in the manager's list.
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<ScreenFragment>().last()
        assertTrue(screen.first<SwipeRefreshLayout>()!!.isEnabled)
        // Calls the refresh callback directly instead of performing a swipe, and the reload must
        // bring "Version 2".
        fragment.onRefresh()
        host.waitForText(screen, "Version 2")

        // The push needs an open screen socket, so the test waits until the server holds at least
        // one before pushing.
        host.runUntil { host.server.screens.sockets.takeIf { it.isNotEmpty() } }
        host.server.screens.push()
        host.waitForText(screen, "Version 3")
    }

    @Test
    fun springDetailsOpensAndClosesAndSearchShowsTheServersResultsForTheQuery() {
        val screen = viewers()
        host.tap(screen, "Spring details")
        val spring = host.open(SpringDetailsActivity::class.java, host.nextStarted())
        host.waitForText(spring, "Birch pollen season: take your antihistamine in the morning.")
        spring.findViewById<View>(R.id.closeButton)!!.performClick()
        // The close button must finish the details activity.
        assertTrue(spring.isFinishing)

        host.tap(screen, "Search")
        val search = host.open(SearchActivity::class.java, host.nextStarted())
        host.waitForText(search, "Hay fever Sneezing and itchy eyes in pollen season.")
        search.first<EditText>()!!.setText("flu")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the search waits for a pause in typing
        host.waitForText(search, "Influenza Fever, aches and a cough for about a week.")
        // The earlier query's result must be gone, not just joined by the new one.
        assertFalse(host.texts(search.window.decorView).any { it.startsWith("Hay fever") })
    }

    @Test
    fun thePdfImageAndVideoViewersShowTheServersFiles() {
        val screen = viewers()
        host.tap(screen, "Open results")
        val pdf = host.open(PDFActivity::class.java, host.nextStarted())
        // The served PDF is kept for the platform's PdfRenderer, which needs pdfium (native, not in this host): it ends in the error toast here
        val kept = host.runUntil { File(pdf.cacheDir, "pdfs").listFiles()?.singleOrNull()?.takeIf { pdf.isFinishing } }
        assertArrayEquals(File("stubs/server/data/documents/doc-1.pdf").readBytes(), kept.readBytes())

        host.tap(screen, "View photo")
        val image = host.open(ViewImageActivity::class.java, host.nextStarted())
        // Advances the clock a little on each try until the ImageView has a drawable.
        host.runUntil { idle(); image.first<ImageView>()?.drawable }

        // The platform's player is the host's part: it reads the file the stand-in serves, then reports it prepared and ended
        host.tap(screen, "Play video")
        val player = host.open(VideoPlayerActivity::class.java, host.nextStarted())
        val video = player.first<VideoView>()!!
        // The URI handed to the VideoView is fetched and must match the served clip byte for byte.
        assertArrayEquals(File("stubs/server/data/media/clip.mp4").readBytes(), URL(shadowOf(video).videoURIString).readBytes())
        // The prepared and completion listeners are fired by hand here. Preparing must start
        // playback, and completion must finish the activity.
        shadowOf(video).onPreparedListener.onPrepared(MediaPlayer())
        assertTrue(video.isPlaying)
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertTrue(player.isFinishing)

        // The YouTube page can't run here: the host's part is the network broadcast and the page's calls that it is ready
        host.tap(screen, "Play on YouTube")
        val youtube = host.open(VideoYoutubeActivity::class.java, host.nextStarted()).first<WebView>()!!
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Waits until the player has registered its JavaScript interface on the WebView under this
        // name.
        val bridge = host.runUntil { shadowOf(youtube).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge? }
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        // The two ready calls above, in that order, must lead to a javascript: loadVideo URL for
        // this video id. Any other loaded URL keeps the wait going.
        host.runUntil { shadowOf(youtube).lastLoadedUrl?.takeIf { it.startsWith("javascript:loadVideo('M7lc1UVf-VE'") } }
    }
}
