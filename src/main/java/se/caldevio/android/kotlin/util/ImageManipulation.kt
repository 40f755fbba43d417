/*
 * Shrinks images for upload and builds encrypted thumbnails, writing results under the app cache
 * in Uploads subfolders. compressToJpg first reads only the bounds and caps the longer side at
 * MAX_SIZE. It then decodes a subsampled bitmap and scales it onto an exact-size canvas. Next it
 * rotates the result by the EXIF orientation and writes a JPEG at COMPRESSION_QUALITY.
 * generateEncryptedThumbnail subsamples to the thumbnail dimension and passes the JPEG bytes to
 * FileManager. Both methods share calculateInSampleSize and getFilename, and Koin supplies a
 * single instance along with the Context.
 */
package se.caldevio.android.kotlin.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.roundToInt

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.dsl.module

import se.caldevio.android.R
import se.caldevio.android.kotlin.helpers.LogHelper
import se.caldevio.android.managers.FileManager

class ImageManipulation : KoinComponent {
    companion object {
        val module = module {
            single { ImageManipulation() }
        }

        private const val MAX_SIZE = 2880f
        private const val COMPRESSION_QUALITY = 80
    }

    val context by inject<Context>()

    /**
     * Consumes and closes stream, which must be a FileInputStream because the method rewinds it
     * twice through its channel.
     */
    @Throws(IOException::class)
    fun compressToJpg(stream: FileInputStream): File {
        val tempBitmap = BitmapFactory.Options()
        tempBitmap.inJustDecodeBounds = true
        BitmapFactory.decodeStream(stream, null, tempBitmap)

        // Orders the sides so originalHeight is the longer one in either orientation, e.g.
        // 4000x3000 and 3000x4000 both give (4000, 3000).
        val (originalHeight, originalWidth) = if (tempBitmap.outWidth > tempBitmap.outHeight) {
            Pair(tempBitmap.outWidth, tempBitmap.outHeight)
        } else {
            Pair(tempBitmap.outHeight, tempBitmap.outWidth)
        }

        // finalHeight holds the longer side until the orientation swap below
        var (finalHeight, finalWidth) = Pair(originalHeight, originalWidth)
        // ratio is at least 1. A long side over MAX_SIZE is capped and the short side keeps the
        // aspect, e.g. 4000x3000 has ratio 1.333 and becomes 2880 by 2160.
        val ratio = finalHeight.toFloat() / finalWidth.toFloat()

        if (finalHeight > MAX_SIZE) {
            finalHeight = MAX_SIZE.toInt()
            finalWidth = (MAX_SIZE / ratio).toInt()
        }

        // The long side is passed as readWidth and the short side as reqHeight. For a source 4000
        // wide and 3000 high, 4000/2880 and 3000/2160 both round to 1. Its 12,000,000 pixels stay
        // under the 12,441,600 cap, so the sample size is 1.
        tempBitmap.inSampleSize = calculateInSampleSize(tempBitmap, finalHeight, finalWidth)
        tempBitmap.inJustDecodeBounds = false

        // Turns the long-side/short-side pair back into width and height, so a landscape source
        // gives a landscape output.
        if (tempBitmap.outWidth > tempBitmap.outHeight) {
            val temp = finalWidth
            finalWidth = finalHeight
            finalHeight = temp
        }

        // The bounds pass consumed the stream; without this rewind the full decode would start
        // partway through the file.
        stream.channel.position(0)
        val bitmap = BitmapFactory.decodeStream(stream, null, tempBitmap)
            ?: throw IllegalStateException("Failed to compress image from stream")

        val output = Bitmap.createBitmap(
            finalWidth,
            finalHeight,
            Bitmap.Config.ARGB_8888
        )
        // After the full decode, outWidth and outHeight describe the sampled bitmap. These ratios
        // therefore map whatever the decoder produced onto the target size; in the 4000x3000
        // example both are 0.72.
        val ratioX = finalWidth / tempBitmap.outWidth.toFloat()
        val ratioY = finalHeight / tempBitmap.outHeight.toFloat()
        val middleX = finalWidth / 2.0f
        val middleY = finalHeight / 2.0f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        // The bitmap is drawn centred on the output, and the matrix scales it about that centre,
        // so it fills the canvas.
        val canvas = Canvas(output)
        canvas.setMatrix(scaleMatrix)
        canvas.drawBitmap(
            bitmap,
            middleX - bitmap.width / 2,
            middleY - bitmap.height / 2,
            Paint(Paint.FILTER_BITMAP_FLAG)
        )

        // Rewound again so ExifInterface reads the file from its start.
        stream.channel.position(0)
        val exif = ExifInterface(stream)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        LogHelper.d("EXIF", "Exif: $orientation")

        // The caller's stream is closed here and must not be used after this call.
        stream.close()

        val matrix = Matrix()
        // Only the three pure rotations are handled. Mirrored orientations and a missing tag, read
        // as 0, leave the matrix as identity, so the bitmap is copied unrotated.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }

        val rotatedBitmap = Bitmap.createBitmap(
            output, 0, 0, output.width, output.height,
            matrix, true
        )

        val file = File(getFilename("Compressed"))
        val compressedStream = FileOutputStream(file.path)
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, compressedStream)
        compressedStream.close()

        return file
    }

    /**
     * Decodes file at a whole-number subsample aimed at the thumbnail_max_width dimension and
     * re-encodes it as JPEG in memory. Those bytes go with a new Thumbnails path to
     * FileManager.encryptFile, whose File is returned. Because sampling only divides by whole
     * numbers, the thumbnail can still be larger than maxWidth.
     */
    fun generateEncryptedThumbnail(file: File): File {
        val stream = FileInputStream(file)
        // use closes the input stream even when a decode throws.
        val thumbnail: Bitmap? = stream.use {
            val maxWidth = context.resources.getDimensionPixelSize(R.dimen.thumbnail_max_width)
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeStream(stream, null, options)

            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxWidth)
            options.inJustDecodeBounds = false

            stream.channel.position(0)
            BitmapFactory.decodeStream(stream, null, options)
                ?: throw IllegalStateException("Failed to load thumbnail from stream")
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        thumbnail?.compress(
            Bitmap.CompressFormat.JPEG,
            COMPRESSION_QUALITY,
            byteArrayOutputStream
        )
        val inputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
        byteArrayOutputStream.close()
        val encryptedFile =
            FileManager.get().encryptFile(getFilename("Thumbnails"), inputStream, context)
        inputStream.close()
        return encryptedFile
    }

    /**
     * Creates the Uploads/<dirName> folder under the app cache on first use and names the file by
     * the current epoch milliseconds.
     */
    private fun getFilename(dirName: String): String {
        val cacheDir = File(context.cacheDir, "Uploads/$dirName")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return "${cacheDir.absolutePath}/${System.currentTimeMillis()}.jpg"
    }

    /**
     * First takes the smaller of the rounded width and height ratios, then raises it until the
     * sampled pixel count is at most twice the requested count. For an 8000x6000 source against
     * 2880 by 2160, both ratios round to 3. 48,000,000 / 9 is under 12,441,600, so 3 is returned.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        readWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth

        var inSampleSize = 1

        if (height > reqHeight || width > readWidth) {
            val halfHeight = (height / reqHeight.toFloat()).roundToInt()
            val halfWidth = (width / readWidth.toFloat()).roundToInt()
            inSampleSize = if (halfHeight < halfWidth) halfHeight else halfWidth
        }

        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap = (readWidth * reqHeight * 2).toFloat()

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }

        return inSampleSize
    }
}
