package se.caldevio.android.kotlin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.startup.InitializationProvider
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import com.squareup.picasso.PicassoProvider
import androidx.test.core.app.ApplicationProvider
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.activity.AppSchemeActivity
import se.caldevio.android.kotlin.common.network.SERVER_OVERRIDE_PROPERTY
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.managers.PhotoManager
import se.caldevio.android.stubs.device.Phone
import se.caldevio.android.stubs.server.StubServer
import se.caldevio.android.stubs.server.User

/**
 * The app as a test runs it: on the phone's part ([Phone]), started against the stand-in [server],
 * with the manifest's startup provider, a session when asked, and helpers to wait, find texts and tap.
 */
class AppHost {
    val server = StubServer()
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun start(loggedIn: Boolean = true): AppHost {
        Phone.install()
        server.start()
        System.setProperty(SERVER_OVERRIDE_PROPERTY, server.baseUrl)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "se.caldevio.android.androidx-startup")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "se.caldevio.android.com.squareup.picasso")
        if (loggedIn) Session.set(server.state.createSession(server.state.users().first()).id)
        return this
    }

    fun stop() {
        AppManager.get().clear()
        // the cookie store is the JVM's, shared by the tests that follow
        Session.clear()
        System.clearProperty(SERVER_OVERRIDE_PROPERTY)
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] gives a value (the app's calls answer on it). */
    fun <T> runUntil(done: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the app did not get there")
    }

    /** Starts the app as the launcher does; returns the intent of the screen the start opens. */
    fun launch(): Intent {
        startLauncher(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return nextStarted()
    }

    fun nextStarted(): Intent = runUntil { shadowOf(app).nextStartedActivity }

    /** Follows the app (through the start of a relaunch) until it starts [type]. */
    fun follow(type: Class<out Activity>): Intent = runUntil {
        val intent = shadowOf(app).nextStartedActivity
        if (intent?.component?.className == LauncherActivity::class.java.name) startLauncher(intent)
        intent?.takeIf { it.component?.className == type.name }
    }

    /** A link in the app's scheme, as another app or the browser hands it over. */
    fun link(uri: String) {
        Robolectric.buildActivity(AppSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup()
    }

    /** The app is logged in with a session of [user] that the server knows. */
    fun assertLoggedIn(user: User = server.state.users().first()) {
        follow(MainActivity::class.java)
        check(Session.instance.get() in server.state.sessionsOf(user).map { it.id }) { "no session of ${user.userId}" }
    }

    /** Opens the activity that [intent] names, which must be [type]. */
    fun <A : Activity> open(type: Class<A>, intent: Intent): A {
        check(type.name == intent.component?.className) { "expected ${type.name}, got ${intent.component?.className}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    /** Waits until [activity] shows [text]; returns the view that shows it. */
    fun waitForText(activity: Activity, text: String): View = runUntil { find(activity.window.decorView, text) }

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Takes a photo with the camera from the add button showing [addText] in [activity]: a small JPEG
     * where the app told the camera to write, handed back as the camera's result.
     */
    fun takePhoto(activity: Activity, addText: String) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(activity, addText)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val camera = shadowOf(activity).nextStartedActivityForResult
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", PhotoManager.getRecentFileForCamera())
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
    }

    /** Taps the view that shows [text] (or the nearest clickable view around it), once it is enabled. */
    fun tap(activity: Activity, text: String) {
        runUntil {
            var view: View? = find(activity.window.decorView, text)
            while (view != null && !view.isClickable) view = view.parent as? View
            view?.takeIf { it.isEnabled }
        }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [text] into [field] key by key, as a keyboard does: each key goes through the field's filters. */
    fun type(field: EditText, text: String) = text.forEach { field.text.append(it.toString()) }

    companion object {
        /** Starts the app's launcher with [launch], not made visible, as in StartApp: its splash screen asks
         *  for frames until the start is done, which frames drawn at once (native graphics) never let happen. */
        fun startLauncher(launch: Intent?) {
            Robolectric.buildActivity(LauncherActivity::class.java, launch).create().start().postCreate(null).resume()
        }
    }
}
