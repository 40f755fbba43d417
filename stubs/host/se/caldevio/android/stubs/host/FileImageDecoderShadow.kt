/*
 * Stands in for the part of Android's image decoder that Robolectric lacks: SDK 35's file-descriptor
 * form, which `ImageView.setImageURI` takes for a file (the meeting's photo panel shows the photo it
 * sends). It reads the file as the stream form does, and leaves the file open when the decoder
 * closes, since Robolectric's release of a file descriptor needs `java.io` opened to it, which breaks
 * its PDF renderer. Every run under the host has it (`shadows=` in robolectric.properties), under
 * legacy graphics; native graphics keep Robolectric's native decoder.
 */
package se.caldevio.android.stubs.host

import android.graphics.ImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.shadows.ShadowNativeImageDecoder

@Implements(ImageDecoder::class, isInAndroidSdk = false, shadowPicker = FileImageDecoderShadow.Picker::class)
class FileImageDecoderShadow : ShadowImageDecoder() {
    @Implementation
    protected fun close() {
    }

    class Picker : GraphicsShadowPicker<Any>(FileImageDecoderShadow::class.java, ShadowNativeImageDecoder::class.java)

    companion object {
        @JvmStatic
        @Implementation
        protected fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder? =
            ShadowImageDecoder::class.java.getDeclaredMethod("nCreate", java.io.InputStream::class.java, ByteArray::class.java, Boolean::class.javaPrimitiveType, ImageDecoder.Source::class.java)
                .apply { isAccessible = true }
                .invoke(null, FileInputStream(fd).readBytes().inputStream(), ByteArray(8192), preferAnimation, source) as ImageDecoder?
    }
}
