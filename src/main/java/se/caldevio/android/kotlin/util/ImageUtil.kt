/*
 * Loads images into views and callbacks through one shared Picasso instance, and runs the camera
 * and gallery flows that pick a photo for upload. Most loaders first look for a bundled drawable
 * by resource name, then fall back to a URL, and then to an error drawable, often with rounded
 * corners. The picking flow runs in order: promptImageUpload, openCamera or openImagePicker starts
 * an activity with request code TAKE_PHOTO or SELECT_PICTURE. The caller's result handler then
 * passes that code and Intent to handleAdd or getFileFromRequest. Decoding helpers read bitmap
 * bounds and EXIF orientation from file streams.
 */
package se.caldevio.android.kotlin.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.ixsafen.android.sdk.capture.utils.toBitmap
import com.squareup.picasso.Callback
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoTools

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.OkHttpClient

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.KryApplication
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.api.RequestConfigImpl
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size
import se.caldevio.android.managers.PhotoManager
import se.caldevio.android.utils.ImageCompression
import se.caldevio.android.utils.Language
import se.caldevio.android.utils.PermissionsUtil
import se.caldevio.android.utils.StringUtil
import se.caldevio.android.utils.transformation.RoundedCornerTransformation

/**
 * Being a KoinComponent lets imageCompression be injected; the init block runs once, when the
 * object is first accessed.
 */
object ImageUtil : KoinComponent {
    /**
     * Request codes passed to startActivityForResult and also reported to promptImageUpload's
     * callback; result handlers must compare against these same values.
     */
    const val TAKE_PHOTO = 16
    const val SELECT_PICTURE = 17

    /**
     * Resolved lazily by inject(), so Koin must be started before the first compression runs.
     */
    private val imageCompression: ImageCompression by inject()

    private val picasso: Picasso

    /**
     * Picasso keeps only a weak reference to a Target, so fetchImageDrawable stores each anonymous
     * Target here; without a strong reference the target could be collected before the bitmap
     * arrives, and neither callback would fire.
     */
    private val pendingTargets = mutableSetOf<com.squareup.picasso.Target>()

    /**
     * Builds the OkHttp client behind Picasso so image requests can carry the same Cookie header
     * that RequestConfigImpl supplies.
     */
    init {
        val client = OkHttpClient().newBuilder()
                .addInterceptor { chain ->
                    val original = chain.request()
                    val requestBuilder = original.newBuilder()
                            .apply {
                                // The config map is read only when shouldUseFullAppId accepts the
                                // request URL; any other URL gets an empty map, so no Cookie
                                // header is added and the request goes out unchanged.
                                val requestConfig = RequestConfigImpl().run { if (shouldUseFullAppId(original.url.toString())) get() else emptyMap() }
                                requestConfig["Cookie"]?.let {
                                    addHeader("Cookie", it)
                                }
                            }

                    chain.proceed(requestBuilder.build())
                }.build()

        // Every load in this object goes through this instance, so its cache is the one clearCache
        // empties.
        picasso = Picasso.Builder(KryApplication.appContext)
                .downloader(OkHttp3Downloader(client))
                .build()
    }

    /**
     * Alpha is reset to 0 and the view made visible before animating to 1, so the fade starts from
     * transparent even if the view was hidden or half faded. setListener(null) drops any listener
     * left on the view's animator, and duration must be non-null.
     */
    fun fadeInImage(view: ImageView, duration: Long?) {
        view.alpha = 0.0f
        view.visibility = View.VISIBLE
        view.animate()
                .alpha(1.0f)
                .setDuration(duration!!)
                .setListener(null)
    }

    /**
     * Starts fully opaque and fades to transparent, then runs onEnd; the view stays VISIBLE at
     * alpha 0 unless onEnd changes it.
     */
    fun fadeOutImage(view: ImageView, duration: Long?, onEnd: Runnable?) {
        view.alpha = 1.0f
        view.visibility = View.VISIBLE
        view.animate()
                .alpha(0.0f)
                .setDuration(duration!!)
                .withEndAction(onEnd)
                .setListener(null)
    }

    /**
     * A null or empty URL loads errorDrawable directly; neither branch resizes or transforms the
     * image.
     */
    fun setUntransformedImageFromURL(imageView: ImageView?, errorDrawable: Int, imageUrl: String?) {
        if (StringUtil.nullOrEmpty(imageUrl))
            picasso.load(errorDrawable).into(imageView)
        else
            picasso.load(imageUrl).into(imageView)
    }

    /**
     * fit() waits until imageView has been measured and scales to its bounds, while centerInside
     * keeps the whole image visible.
     */
    private fun setResizedImageFromUrl(imageView: ImageView?, errorDrawable: Int, imageUrl: String?) {
        if (StringUtil.nullOrEmpty(imageUrl))
            picasso.load(errorDrawable).fit().centerInside().into(imageView)
        else
            picasso.load(imageUrl).fit().centerInside().into(imageView)
    }

    /**
     * Resizes to exactly width by height pixels, ignoring the view's own size.
     */
    private fun setResizedImageFromUrl(imageView: ImageView?, width: Int, height: Int, errorDrawable: Int, imageUrl: String?) {
        if (StringUtil.nullOrEmpty(imageUrl))
            picasso.load(errorDrawable).resize(width, height).into(imageView)
        else
            picasso.load(imageUrl).resize(width, height).into(imageView)
    }

    /**
     * Prefers a bundled drawable named resourceName; getIdentifier returns 0 when none exists, and
     * only then is imageUrl used. setRoundedImage repeats the lookup itself.
     */
    fun setRoundedImageWithFallback(imageView: ImageView?, resourceName: String?, imageUrl: String?, context: Context?, errorDrawable: Int) {
        if (context == null || imageView == null) return

        val resource = if (!StringUtil.nullOrEmpty(resourceName))
            context.resources.getIdentifier(resourceName, "drawable", context.packageName)
        else
            0

        if (resource > 0)
            setRoundedImage(context, imageView, resourceName, errorDrawable)
        else
            setRoundedImageFromUrl(imageView, errorDrawable, imageUrl)
    }

    /**
     * An empty URL goes to the rounded errorDrawable, or hides the view when errorDrawable is 0.
     */
    fun setRoundedImageFromUrl(imageView: ImageView, errorDrawable: Int, imageUrl: String?) {
        if (StringUtil.nullOrEmpty(imageUrl)) {
            setRoundedImageFromResource(imageView, errorDrawable)
        } else {
            picasso.load(imageUrl)
                    .transform(RoundedCornerTransformation())
                    .fit().centerInside().into(imageView)
        }
    }

    /**
     * The Callback, not a Picasso error drawable, swaps in the rounded errorDrawable, so a failed
     * download ends in the same fallback as an empty URL. There is no fit() here, so the bitmap
     * keeps its decoded size.
     */
    fun setImageFromURL(imageView: ImageView, errorDrawable: Int, imageUrl: String?) {
        if (StringUtil.nullOrEmpty(imageUrl)) {
            setRoundedImageFromResource(imageView, errorDrawable)
        } else {
            picasso.load(imageUrl)
                    .transform(RoundedCornerTransformation())
                    .into(imageView, object : Callback {
                        override fun onSuccess() { }

                        override fun onError(e: Exception) {
                            setRoundedImageFromResource(imageView, errorDrawable)
                        }
                    })
        }
    }

    /**
     * With a non-empty URL, complete runs after success or after the fallback has been started on
     * error; with an empty URL, complete is never called.
     */
    fun setImageFromURL(imageView: ImageView, errorDrawable: Int, imageUrl: String?, placeholder: Int, complete: () -> Unit) {
        if (StringUtil.nullOrEmpty(imageUrl)) {
            setRoundedImageFromResource(imageView, errorDrawable)
        } else {
            picasso.load(imageUrl)
                    .transform(RoundedCornerTransformation())
                    .placeholder(placeholder)
                    .into(imageView, object: Callback {
                        override fun onSuccess() { complete() }
                        override fun onError(e: Exception) {
                            setRoundedImageFromResource(imageView, errorDrawable)
                            complete()
                        }
                    })
        }
    }

    /**
     * A null or non-positive cornerRadius leaves the corners square (0f skips the transform).
     * centerCrop fills the view and trims the overflow, unlike the centerInside loaders.
     */
    fun setImageFromUri(imageView: ImageView, imageUri: Uri, cornerRadius: Float?) {
        val requestCreator = picasso.load(imageUri)
        cornerRadius?.let {
            if (it > 0) {
                requestCreator.transform(RoundedCornerTransformation(it))
            }
        }
        requestCreator.fit().centerCrop().into(imageView)
    }

    /**
     * A resource id of 0 means there is nothing to show, so the view is set to GONE instead of
     * keeping whatever it displayed before.
     */
    fun setRoundedImageFromResource(imageView: ImageView, resource: Int) {
        if (resource == 0) {
            imageView.visibility = View.GONE
            return
        }

        picasso.load(resource)
                .transform(RoundedCornerTransformation())
                .into(imageView)
    }

    /**
     * When the name resolves, the drawable is rounded and fitted; otherwise the rounded
     * errorDrawable is used, or the view is hidden if that is 0.
     */
    private fun setRoundedImage(context: Context?, imageView: ImageView?, resourceName: String?, errorDrawable: Int) {
        if (imageView == null || context == null) return

        var resource = 0
        if (!StringUtil.nullOrEmpty(resourceName)) {
            resource = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
        }

        if (resource != 0) {
            picasso.load(resource)
                    .transform(RoundedCornerTransformation())
                    .fit().centerInside().into(imageView)
        } else {
            setRoundedImageFromResource(imageView, errorDrawable)
        }
    }

    /**
     * Returns false when the view or context is null, or when there is neither a matching drawable
     * nor a URL. True means a load was started, not that it succeeded. Example: resourceName
     * "logo" with no such drawable and imageUrl "" returns false and leaves imageView untouched.
     */
    fun setImageWithFallback(context: Context?, imageView: ImageView?, width: Int, height: Int, resourceName: String?, imageUrl: String?, errorDrawable: Int): Boolean {
        if (context == null || imageView == null) return false

        val resource = when {
            !StringUtil.nullOrEmpty(resourceName) -> context.resources.getIdentifier(resourceName, "drawable", context.packageName)
            else -> 0
        }

        when {
            // A bundled drawable always wins over the URL, even when both are given.
            resource != 0 -> picasso.load(resource)
                    .resize(width, height)
                    .into(imageView)
            StringUtil.nullOrEmpty(imageUrl) -> return false
            else -> setResizedImageFromUrl(imageView, width, height, errorDrawable, imageUrl)
        }

        return true
    }

    /**
     * Same decision as the sized overload above, but every load is fitted inside the view's
     * measured bounds instead of resized to fixed pixels.
     */
    fun setImageWithFallback(context: Context?, imageView: ImageView?, resourceName: String?, imageUrl: String?, errorDrawable: Int) : Boolean{
        if (imageView == null || context == null) return false

        val resource = when {
            !StringUtil.nullOrEmpty(resourceName) -> context.resources.getIdentifier(resourceName, "drawable", context.packageName)
            else -> 0
        }

        when {
            resource != 0 -> picasso.load(resource)
                    .fit().centerInside().into(imageView)
            StringUtil.nullOrEmpty(imageUrl) -> return false
            else -> setResizedImageFromUrl(imageView, errorDrawable, imageUrl)
        }

        return true
    }

    /**
     * Decodes twice from one stream. The first pass with inJustDecodeBounds only fills outWidth
     * and outHeight, then the second pass reads the pixels with a power-of-two inSampleSize. Any
     * exception or OutOfMemoryError is printed and null is returned; the stream is left open for
     * the caller.
     */
    fun getThumbnailFromFileStream(stream: FileInputStream, reqWidth: Int, reqHeight: Int) : Bitmap? {
        var bitmap : Bitmap? = null
        try {
            //First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, options)

            //Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, reqWidth, reqHeight)

            options.inJustDecodeBounds = false
            // The bounds pass has consumed part of the stream, so without this rewind the second
            // decode would start mid-file.
            stream.channel.position(0)
            bitmap = BitmapFactory.decodeStream(stream, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Doubles sampleSize while both halved dimensions divided by it still reach the target, which
     * keeps the decoded image at least as large as requested. Example: 4000 high and 3000 wide
     * with a 500x500 target gives halves of 2000 and 1500. At 1 and at 2 both pass; at 4 the width
     * gives 375 < 500, so 4 is returned and the image decodes to 1000x750. An image no larger than
     * the target gets 1.
     */
    private fun calculateInSampleSize(originalHeight: Int, originalWidth: Int, targetWidth: Int, targetHeight: Int) : Int {
        var sampleSize = 1
        if (originalHeight > targetHeight || originalWidth > targetWidth) {
            val halfHeight = originalHeight / 2
            val halfWidth  = originalWidth  / 2
            while ((halfHeight / sampleSize) >= targetHeight && (halfWidth / sampleSize) >= targetWidth) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    /**
     * Returns the raw EXIF orientation tag, one of ExifInterface's ORIENTATION_ constants and not
     * an angle. It is ORIENTATION_NORMAL when the tag is absent and 0 when reading throws
     * IOException. The channel is rewound first, so the same stream can follow a bounds decode.
     */
    fun getImageRotationFromFileStream(stream: FileInputStream) : Int {
        return try {
            stream.channel.position(0)
            ExifInterface(stream).let {
                it.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * caller must be a FragmentActivity or a Fragment; anything else only logs, and no dialog is
     * shown. The chosen item is matched by comparing localized labels. callback receives
     * TAKE_PHOTO or SELECT_PICTURE even when permissions were requested instead of starting an
     * activity, so it cannot tell which happened. Cancel only dismisses the dialog.
     */
    fun promptImageUpload(caller: Any, callback: (code: Int) -> Unit) {
        val activity = when (caller) {
            is FragmentActivity -> caller
            is Fragment -> caller.activity
            else -> {
                LogHelper.d("ImageUtil", "Can pick images only from an Activity or a Fragment")
                return
            }
        }

        val options = arrayOf(Language.getString("camera"), Language.getString("gallery"), Language.getString("cancel"))
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(Language.getString("upload_picture"))
        builder.setItems(options) { dialog, which ->
            if (options[which] == Language.getString("camera")) {
                val missingPermissions = PermissionsUtil.missingTakePhotoPermissions(activity)
                if (missingPermissions.isNotEmpty()) {
                    PermissionsUtil.requestMissingPermissions(caller, missingPermissions)
                } else {
                    // A Fragment not attached to an activity yields a null activity here, so the
                    // camera is not opened in that case.
                    activity?.applicationContext?.let { openCamera(caller, it) }
                }
                callback(TAKE_PHOTO)
            } else if(options[which] == Language.getString("gallery")) {
                val missingPermissions = PermissionsUtil.missingPhotoLibraryPermissions(activity)
                if (missingPermissions.isNotEmpty()) {
                    PermissionsUtil.requestMissingPermissions(caller, missingPermissions)
                } else {
                    openImagePicker(caller)
                }
                callback(SELECT_PICTURE)
            } else {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * The camera app is told through EXTRA_OUTPUT to write into a content URI for a new
     * PhotoManager file. handleAdd and getFileFromRequest later read the captured file through
     * PhotoManager.getRecentFileForCamera. getUriForFile throws unless a FileProvider is declared
     * with the authority package name plus ".provider".
     */
    fun openCamera(caller: Any, context: Context) {
        val newFile = PhotoManager.getNewFileForCamera(context)
        if (newFile != null) {
            val fileUri = FileProvider.getUriForFile(context, "${context.packageName}.provider",newFile)
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                // Grants the receiving camera app access to the content URI for the duration of
                // the capture.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            when (caller) {
                is FragmentActivity -> caller.startActivityForResult(takePictureIntent, TAKE_PHOTO)
                is Fragment -> caller.startActivityForResult(takePictureIntent, TAKE_PHOTO)
                else -> LogHelper.d("ImageUtil", "Can open camera only from an Activity or a Fragment")
            }
        } else {
            // Without a file there is no output target, so no intent is sent and only a remote
            // error is logged.
            RemoteLog.e("ImageUtil", "Failed to open camera")
        }
    }

    /**
     * EXTRA_LOCAL_ONLY asks for images already on the device. Unlike openCamera, any Activity is
     * accepted here, not only a FragmentActivity.
     */
    fun openImagePicker(caller: Any) {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }

        when (caller) {
            is Activity -> caller.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PICTURE)
            is Fragment -> caller.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PICTURE)
            else -> LogHelper.d("ImageUtil", "Can open image picker only from an Activity or a Fragment")
        }
    }

    /**
     * Turns an activity result into an upload Completable. An unmatched request code, a missing
     * Uri, a missing camera file or a null result from addImageFromUri each becomes an error with
     * the localized cannot_upload_image_text message, so callers have one error path. Only the
     * camera branch sets the io and main-thread schedulers here.
     */
    fun handleAdd(context: Context?, requestCode: Int, data: Intent?): Completable {
        return when {
            requestCode == SELECT_PICTURE -> {
                val selectedImageUri = data?.data
                when {
                    selectedImageUri != null -> PhotoManager.addImageFromUri(context, selectedImageUri)
                            ?: Completable.error(Throwable(Language.getString("cannot_upload_image_text")))
                    else -> Completable.error(Throwable(Language.getString("cannot_upload_image_text")))
                }
            }
            requestCode == TAKE_PHOTO -> {
                val recentFile = PhotoManager.getRecentFileForCamera()
                when {
                    recentFile != null -> PhotoManager.add(recentFile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    else -> Completable.error(Throwable(Language.getString("cannot_upload_image_text")))
                }
            }
            else ->  { Completable.error(Throwable(Language.getString("cannot_upload_image_text"))) }
        }
    }

    /**
     * Returns the picked or captured image as a compressed JPEG File, with the same localized
     * error for each failure. For a gallery Uri, the opened stream must be a FileInputStream; the
     * as? cast gives null for any other stream type, and that also ends in the generic error.
     */
    fun getFileFromRequest(context: Context?, requestCode: Int, data: Intent?): Single<File> {
        when {
            requestCode == SELECT_PICTURE -> {
                val selectedImageUri = data?.data

                when {
                    selectedImageUri != null -> {
                        with(context?.contentResolver?.openInputStream(selectedImageUri) as? FileInputStream) {
                            return when (val fileStream = this) {
                                null -> singleGenericUploadError()
                                else -> compressImageAsync(fileStream)
                            }
                        }
                    }
                    else -> return singleGenericUploadError()
                }
            }
            requestCode == TAKE_PHOTO -> {
                val recentFile = PhotoManager.getRecentFileForCamera()

                when {
                    recentFile != null -> {
                        return compressImageAsync(FileInputStream(recentFile))
                    }
                    else -> return singleGenericUploadError()
                }
            }
            else ->  return singleGenericUploadError()
        }
    }

    /**
     * Nothing runs until the Single is subscribed. Compression then runs on the computation
     * scheduler, and the File is delivered on the main thread.
     */
    private fun compressImageAsync(imagePath: FileInputStream): Single<File> {
        return Single.fromCallable { imageCompression.compressToJpg(imagePath) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Generic so it fits any Single return type; each call builds a new error with the localized
     * message.
     */
    private fun <T> singleGenericUploadError(): Single<T> {
        return Single.error(Throwable(Language.getString("cannot_upload_image_text")))
    }

    /**
     * Returns 0 when no drawable with that name exists in this package.
     */
    fun getImageResource(context: Context, resourceName: String?): Int {
        return context.resources.getIdentifier(resourceName, "drawable", context.packageName)
    }

    /**
     * Clears the shared instance's cache, so later loads fetch or decode their images again.
     */
    fun clearCache() {
        PicassoTools.clearCache(picasso)
    }

    /**
     * An empty URL loads errorDrawable without rounding; a URL is fitted to the view first and
     * then rounded with the given radius.
     */
    fun setImageWithRadius(imageView: ImageView?, radius: Float, errorDrawable: Int, imageUrl: String?) {
        if (StringUtil.nullOrEmpty(imageUrl)) {
            picasso.load(errorDrawable).into(imageView)
        } else {
            picasso.load(imageUrl).fit().transform(RoundedCornerTransformation(radius)).into(imageView)
        }
    }

    /**
     * A null image reports error. A name matching a bundled drawable reports success
     * synchronously; otherwise image.url is downloaded. If the resource id exists but getDrawable
     * returns null, an IllegalStateException is thrown to the caller rather than passed to error.
     */
    fun getImageDrawable(context: Context, image: RemoteImage?, success: (drawable: Drawable) -> Unit, error: (error: Exception) -> Unit ) {
        when {
            image == null -> error(Exception("No image provided"))
            !StringUtil.nullOrEmpty(image.name) -> {
                val resource = context.resources.getIdentifier(image.name, "drawable", context.packageName)

                if (resource != 0) {
                    val drawable = ResourcesCompat.getDrawable(context.resources, resource, null) ?:
                        throw IllegalStateException("Drawable with identifier $resource not found in resources")

                    success(drawable)
                } else {
                    fetchImageDrawable(context, image.url, success, error)
                }
            }
            else -> {
                fetchImageDrawable(context, image.url, success, error)
            }
        }
    }

    /**
     * Scales the drawable from the overload above to size, which is given in dp and converted to
     * pixels by DpUtil, on the computation scheduler, and delivers it on the main thread.
     * Throwables that are not Exceptions are wrapped, so error always receives an Exception.
     */
    fun getImageDrawable(context: Context, image: RemoteImage?, size: Size, success: (drawable: BitmapDrawable) -> Unit, error: (error: Exception) -> Unit) {
        getImageDrawable(context, image, { drawable ->
            Single.create<BitmapDrawable> {
                val bitmap = Bitmap.createScaledBitmap(
                    drawable.toBitmap(),
                    DpUtil.pxFromDp(context, size.width),
                    DpUtil.pxFromDp(context, size.height),
                    true
                )

                val resizedDrawable = BitmapDrawable(context.resources, bitmap)
                it.onSuccess(resizedDrawable)
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { success(it) },
                onError = { error(it as? Exception ?: Exception(it)) }
            )
        }, error)
    }

    /**
     * Both the loaded and the failed callbacks remove the target from pendingTargets before
     * reporting, so a finished load no longer keeps it referenced.
     */
    private fun fetchImageDrawable(context: Context, imageUrl: String?, success: (drawable: Drawable) -> Unit, error: (error: Exception) -> Unit) {
        picasso.load(imageUrl)
            .into(object : com.squareup.picasso.Target {

                override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {
                    pendingTargets.remove(this)
                    error(e)
                }

                // No placeholder is shown, because the result goes to callbacks rather than into a
                // view.
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    pendingTargets.remove(this)
                    val drawable = BitmapDrawable(context.resources, bitmap)
                        success(drawable)
                    }
            }.also { pendingTargets.add(it) })
    }
}
