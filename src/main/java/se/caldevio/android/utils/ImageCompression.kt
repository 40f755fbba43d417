package se.caldevio.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.dsl.module
import se.caldevio.android.helpers.LogHelper

class ImageCompression: KoinComponent {

    val context: Context by inject()

    @Throws(IOException::class)
    fun compressToJpg(stream: FileInputStream): File {

        // Get the dimensions of the bitmap
        val bmpFactoryOptions = BitmapFactory.Options()
        // Only the dimensions are read here, so no pixel memory is allocated for the full-size
        // image.
        bmpFactoryOptions.inJustDecodeBounds = true

        BitmapFactory.decodeStream(stream, null, bmpFactoryOptions)

        var originalHeight = bmpFactoryOptions.outHeight
        var originalWidth = bmpFactoryOptions.outWidth

        // Determine how much to scale down the image
        var (width, height) = if (originalWidth > originalHeight) {
            originalWidth to originalHeight
        } else {
            originalHeight to originalWidth
        }

        var ratio = width.toFloat() / height.toFloat()
        // Cap the longer side at MAX_SIZE and keep the aspect ratio, e.g. 4000x3000 becomes
        // 2880x2160.
        if (width > MAX_SIZE) {
            width = MAX_SIZE.toInt()
            height = (width / ratio).toInt()
        }

        bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, width, height)

        // Decode the image file into a Bitmap
        bmpFactoryOptions.inJustDecodeBounds = false

        // Swap back so that createBitmap(height, width) below gets the source's own orientation,
        // for both landscape and portrait input.
        if (originalWidth > originalHeight) {
            val temp = width
            width = height
            height = temp
        }

        // The bounds pass consumed the stream, so rewind before decoding the pixels.
        stream.channel.position(0L)

        val bitmap = BitmapFactory.decodeStream(stream, null, bmpFactoryOptions) ?: throw IllegalStateException("Failed to compress image from stream")

        val resizedBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)

        // After the real decode, outWidth and outHeight hold the sampled size, so these factors
        // stretch the sampled bitmap to the exact target size.
        val scaleX = height.toFloat() / bmpFactoryOptions.outWidth.toFloat()
        val scaleY = width.toFloat() / bmpFactoryOptions.outHeight.toFloat()
        val pX = height.toFloat() / 2f
        val pY = width.toFloat() / 2f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(scaleX, scaleY, pX, pY)

        val canvas = Canvas(resizedBitmap)
        canvas.setMatrix(scaleMatrix)
        // Draw centred on the pivot so that scaling about the pivot fills the whole target bitmap.
        canvas.drawBitmap(bitmap, pX - bitmap.width / 2, pY - bitmap.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))

        // Rewind again so ExifInterface reads the header from the start.
        stream.channel.position(0L)

        // Check for exif
        val orientation = ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        LogHelper.d("EXIF", "Exif: $orientation")

        // The caller's stream is closed here.
        stream.close()
        val matrix = Matrix()
        // Other orientations, such as mirrored ones, keep the identity matrix and are written
        // unrotated.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                matrix.postRotate(270f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                matrix.postRotate(180f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                matrix.postRotate(90f)
            }
        }

        val rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.width, resizedBitmap.height, matrix, true)
        val filename = File(getFilename())

        val outputBuffer = FileOutputStream(filename.path)
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, outputBuffer)
        outputBuffer.close()

        return filename
    }

    /**
     * Output goes under cacheDir/Uploads/Compressed, which is created if missing, and is named by
     * the current time in milliseconds.
     */
    private fun getFilename(): String {
        val mediaStorageDir = File(context.cacheDir, "Uploads/Compressed")

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        val timeStamp = System.currentTimeMillis()
        return mediaStorageDir.absolutePath.toString() + "/" + timeStamp + ".jpg"
    }

    /**
     * For example, 4000x3000 against 2880x2160 gives ratios of about 1.39, which round to 1. The
     * pixel count is 12,000,000, within the cap of 12,441,600, so the result is 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            // These are rounded ratios, not halves.
            val halfHeight = (height.toFloat() / reqHeight).roundToInt()
            val halfWidth = (width.toFloat() / reqWidth).roundToInt()

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = if (halfHeight < halfWidth) halfHeight else halfWidth
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large, so we keep increasing the sample size
        // until it is at most twice the requested pixel count.
        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }

        return inSampleSize
    }

    companion object {
        /**
         * Longest output edge in pixels.
         */
        private const val MAX_SIZE = 2880f
        /**
         * JPEG quality on the 0 to 100 scale.
         */
        private const val COMPRESSION_QUALITY = 80

        val module = module {
            single { ImageCompression() }
        }
    }
}
