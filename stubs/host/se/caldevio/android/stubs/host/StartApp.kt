/*
 * The host's part of the README's start command (a phone's launcher and screen, not a test): it
 * starts the stand-in server on 127.0.0.1, points the app at it, starts the app from its manifest
 * under Robolectric as a launcher does, opens each screen the app starts, and prints what the
 * screen it comes to rest on shows: its texts, and a screenshot in target/start-screen.png.
 * Run it with `mvn -B -o test -Dtest=StartApp` (the build's tests don't include it).
 */
package se.caldevio.android.stubs.host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.squareup.picasso.PicassoProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.kotlin.common.network.SERVER_OVERRIDE_PROPERTY
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.stubs.device.Phone
import se.caldevio.android.stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StubServer().apply { start() }
        System.setProperty(SERVER_OVERRIDE_PROPERTY, server.baseUrl)
        Phone.install()
        // As Android does when the app's process starts: the manifest's providers
        Robolectric.setupContentProvider(InitializationProvider::class.java, "se.caldevio.android.androidx-startup")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "se.caldevio.android.com.squareup.picasso")
        try {
            val app = ApplicationProvider.getApplicationContext<Application>()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The launcher's splash screen is never drawn here: it asks for a new frame until the
            // start is done, which the host's frames (drawn at once) would never let happen
            var screen: Activity = Robolectric.buildActivity(LauncherActivity::class.java, launch)
                .create().start().postCreate(null).resume().get()
            // The screen the app comes to rest on: none other opens for two seconds
            var quietSince = System.currentTimeMillis()
            val deadline = quietSince + 30_000
            while (System.currentTimeMillis() - quietSince < 2_000 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(app).nextStartedActivity?.let {
                    screen = open(it)
                    quietSince = System.currentTimeMillis()
                }
                Thread.sleep(20)
            }
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val view = (dialog?.window ?: screen.window).decorView
            println("The app shows ${screen.javaClass.simpleName}" + if (dialog != null) ", with a dialog:" else ":")
            texts(view).forEach { println("  $it") }
            val file = File("target/start-screen.png")
            screenshot(view, file)
            println("Screenshot: ${file.path}")
        } finally {
            System.clearProperty(SERVER_OVERRIDE_PROPERTY)
            server.stop()
        }
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    private fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
