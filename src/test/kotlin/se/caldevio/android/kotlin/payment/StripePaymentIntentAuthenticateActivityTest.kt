/*
 * Checks that StripePaymentIntentAuthenticateActivity, started without any extras, finishes as
 * cancelled with an error extra naming the missing payload. It runs under a plain Application, so
 * the app's own start-up is not involved.
 */
package se.caldevio.android.kotlin.payment

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StripePaymentIntentAuthenticateActivityTest {

    @Test
    fun withoutAnAttemptItEndsWithAnError() {
        val activity = Robolectric.buildActivity(StripePaymentIntentAuthenticateActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("AUTHENTICATE: no payload", shadowOf(activity).resultIntent.getStringExtra("error"))
    }
}
