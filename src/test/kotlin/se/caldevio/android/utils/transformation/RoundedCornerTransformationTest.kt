/*
 * Renders a 100 by 100 red bitmap through RoundedCornerTransformation with radius 20f, in native
 * graphics mode so the pixels are really drawn. It checks that the corner pixel turns transparent
 * while the centre and the middle of the top edge stay red.
 */
package se.caldevio.android.utils.transformation

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundedCornerTransformationTest {

    @Test
    fun cornersBecomeTransparentAndTheMiddleKeepsTheImage() {
        val source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

        val rounded = RoundedCornerTransformation(20f).transform(source)

        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0))
        assertEquals(Color.RED, rounded.getPixel(50, 50))
        assertEquals(Color.RED, rounded.getPixel(50, 0))
    }
}
