/*
 * Checks ButtonUtil.getIcon with the app's resources and a red state list: the name "arrow-right"
 * gives a bitmap icon, and another name such as "arrow-left" gives a GradientDrawable rather than
 * null.
 */
package se.caldevio.android.kotlin.util

import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KryApplication is not in the build yet (see README): the plain Application stands in until it is.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ButtonUtilTest {

    @Test
    fun onlyTheRightArrowIsAKnownIconAndOthersGiveAnEmptyShape() {
        val resources = ApplicationProvider.getApplicationContext<Application>().resources
        val colors = ColorStateList.valueOf(Color.RED)

        assertTrue(ButtonUtil.getIcon("arrow-right", colors, resources) is BitmapDrawable)
        // An unknown name still yields a drawable object, so the result can be set on a view
        // without a null check; only its class is asserted.
        assertTrue(ButtonUtil.getIcon("arrow-left", colors, resources) is GradientDrawable)
    }
}
