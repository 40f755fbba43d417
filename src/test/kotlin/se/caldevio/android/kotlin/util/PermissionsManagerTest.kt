/*
 * Checks PermissionsManager's request flow in a Koin application built from its module. A camera
 * request reaches the activity as a runtime permission request, and an answer given to the
 * ResultHandler under another request code is ignored. The matching code's DENIED reaches the
 * callback. A second request for a permission that has already been granted is answered GRANTED
 * without any handler call.
 */
package se.caldevio.android.kotlin.util

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionsManagerTest {

    // Koin keeps single instances in the module definitions until the application is closed.
    private val app = koinApplication { modules(PermissionsManager.module) }

    @After
    fun tearDown() = app.close()

    @Test
    fun theAnswerGivenToTheActivityReachesTheRequester() {
        val koin = app.koin
        // Manager and handler come from one Koin application, so the handler is the one holding
        // the manager's pending request.
        val manager: PermissionsManager = koin.get()
        val handler: PermissionsManager.ResultHandler = koin.get()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<PermissionsManager.PermissionResult>()

        manager.requestPermissions(activity, PermissionsManager.Permission.CAMERA) { answers += it }
        // Robolectric records the request the activity received; its code is what the handler has
        // to be given back.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // What BaseActivity.onRequestPermissionsResult passes on; a code of someone else's is ignored.
        handler.handle(request.requestCode + 1, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Only this answer reaches the first callback; the earlier call with a different code
        // added nothing to the list.
        handler.handle(request.requestCode, intArrayOf(PackageManager.PERMISSION_DENIED))

        // With the permission already granted, the second request gets GRANTED without passing
        // through the handler.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        manager.requestPermissions(activity, PermissionsManager.Permission.CAMERA) { answers += it }

        assertEquals(
            listOf(PermissionsManager.PermissionResult.DENIED, PermissionsManager.PermissionResult.GRANTED),
            answers
        )
    }
}
