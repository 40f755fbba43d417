package se.caldevio.android.kotlin.util.image

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toDrawable
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoTools
import com.squareup.picasso.Target
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.api.RequestConfigImpl
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.PermissionDeniedDialogFragment
import se.caldevio.android.kotlin.helpers.LogHelper
import se.caldevio.android.managers.FileManager
import se.caldevio.android.managers.PhotoManager
import se.caldevio.android.kotlin.photo.PhotoState
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageManipulation
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.PermissionsManager
import se.caldevio.android.kotlin.util.nullOrEmpty
import se.caldevio.android.utils.transformation.RoundedCornerTransformation

/**
 * Utility class for handling images
 */
object ImageUtil : KoinComponent {
    private val imageManipulation: ImageManipulation by inject()
    private val permissionsManager: PermissionsManager by inject()
    private val language: Language by inject()
    private var picasso: Picasso
    private val processingTargets = mutableListOf<Target>()

    init {
        val httpClient = OkHttpClient()
            .newBuilder()
            .addInterceptor { chain ->
                val request = chain.request()

                val requestConfig = RequestConfigImpl()
                val useFullAppId = requestConfig.shouldUseFullAppId(request.url.toString())
                // The session and the server's credentials go only to the app's own server.
                val credentialMap = if (useFullAppId) requestConfig.get(true) else emptyMap()

                val newRequest = request
                    .newBuilder().apply {
                        credentialMap["Cookie"]?.let { cookie -> addHeader("Cookie", cookie) }
                        credentialMap["Authorization"]?.let { auth -> addHeader("Authorization", auth) }
                    }
                    .build()
                chain.proceed(newRequest)
            }
            .build()

        picasso = Picasso.Builder(KryApplication.appContext)
            .downloader(OkHttp3Downloader(httpClient))
            .build()
    }

    private fun setResizedImageFromUrl(imageView: ImageView, errorDrawable: Int, url: String?) {
        if (url.nullOrEmpty()) picasso.load(errorDrawable).fit().centerInside().into(imageView) else picasso.load(url)
            .fit().centerInside().into(imageView)
    }

    private fun setResizedImageFromUrl(imageView: ImageView, width: Int, height: Int, errorDrawable: Int, url: String?) {
        if (url.nullOrEmpty()) picasso.load(errorDrawable).resize(width, height).into(imageView) else picasso.load(url)
            .resize(width, height).into(imageView)
    }

    fun setRoundedImageWithFallback(
        imageView: ImageView?, resourceName: String?, url: String?, context: Context?,
        errorDrawable: Int
    ) {
        if (context == null || imageView == null) {
            return
        }

        val resourceIdentifier: Int = if (!resourceName.nullOrEmpty()) {
            context.resources.getIdentifier(resourceName, "drawable", context.packageName)
        } else {
            0
        }

        if (resourceIdentifier > 0) {
            setRoundedImage(context, imageView, resourceName, errorDrawable)
        } else {
            setRoundedImageFromUrl(imageView, errorDrawable, url)
        }
    }

    private fun setRoundedImageFromUrl(imageView: ImageView, errorDrawable: Int, url: String?) {
        if (url.nullOrEmpty()) {
            setRoundedImageFromResource(imageView, errorDrawable)
        } else picasso.load(url)
            .transform(RoundedCornerTransformation())
            .fit()
            .centerInside()
            .into(imageView)
    }

    fun setImageFromURL(imageView: ImageView, errorDrawable: Int, url: String?, placeholder: Int, callback: () -> Unit) {
        if (url.nullOrEmpty()) {
            setRoundedImageFromResource(imageView, errorDrawable)
        } else picasso.load(url)
            .transform(RoundedCornerTransformation())
            .placeholder(placeholder)
            .into(imageView, object : Callback {
                override fun onSuccess() {
                    callback()
                }

                override fun onError(e: Exception?) {
                    setRoundedImageFromResource(imageView, errorDrawable)
                }
            })
    }

    fun setImageFromUri(imageView: ImageView, uri: Uri, cornerRadius: Float?) {
        val requestCreator = picasso.load(uri)
        if (cornerRadius != null && cornerRadius > 0) {
            requestCreator.transform(RoundedCornerTransformation(cornerRadius))
        }
        requestCreator.fit().centerCrop().into(imageView)
    }

    fun setImageFromUri(imageView: ImageView, uri: Uri, width: Int, height: Int) {
        picasso.load(uri)
            .resize(width, height)
            .into(imageView)
    }

    fun setEncryptedImageFromUri(imageView: ImageView, uri: Uri, width: Int, height: Int) {
        val path = uri.path ?: return
        try {
            val options = BitmapFactory.Options().apply {
                outWidth = width
                outHeight = height
            }
            val bitmap = FileManager.get().decryptImage(
                path,
                options,
                imageView.context
            )
            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            RemoteLog.e("ImageUtil", "Failed to decrypt image", e)
        }
    }

    fun setRoundedImageFromResource(imageView: ImageView, errorDrawable: Int) {
        if (errorDrawable == 0) {
            imageView.visibility = View.GONE
        } else {
            picasso.load(errorDrawable)
                .transform(RoundedCornerTransformation())
                .into(imageView)
        }
    }

    private fun setRoundedImage(context: Context?, imageView: ImageView?, iconResourceName: String?, errorDrawable: Int) {
        if (imageView == null || context == null) {
            return
        }
        val resourceId = if (!iconResourceName.nullOrEmpty()) {
            context.resources.getIdentifier(iconResourceName, "drawable", context.packageName)
        } else {
            0
        }
        if (resourceId != 0) {
            picasso.load(resourceId)
                .transform(RoundedCornerTransformation())
                .fit()
                .centerInside()
                .into(imageView)
        } else {
            setRoundedImageFromResource(imageView, errorDrawable)
        }
    }

    fun setImageWithFallback(
        context: Context?,
        iconImageView: ImageView?,
        width: Int,
        height: Int,
        iconResourceName: String?,
        imageUrl: String?,
        errorDrawable: Int
    ): Boolean {
        if (context == null || iconImageView == null) {
            return false
        }
        val resourceId = if (!iconResourceName.nullOrEmpty()) {
            context.resources.getIdentifier(iconResourceName, "drawable", context.packageName)
        } else {
            0
        }
        if (resourceId != 0) {
            picasso.load(resourceId)
                .resize(width, height)
                .into(iconImageView)
            return true
        } else if (!imageUrl.nullOrEmpty()) {
            setResizedImageFromUrl(iconImageView, width, height, errorDrawable, imageUrl)
            return true
        }
        return false
    }

    fun setImageWithFallback(
        context: Context?,
        iconImageView: ImageView?,
        iconResourceName: String?,
        imageUrl: String?,
        errorDrawable: Int
    ): Boolean {
        if (iconImageView == null || context == null) {
            return false
        }
        val resourceId = if (!iconResourceName.nullOrEmpty()) {
            context.resources.getIdentifier(iconResourceName, "drawable", context.packageName)
        } else {
            0
        }
        if (resourceId != 0) {
            picasso.load(resourceId)
                .fit()
                .centerInside()
                .into(iconImageView)
            return true
        } else if (!imageUrl.nullOrEmpty()) {
            setResizedImageFromUrl(iconImageView, errorDrawable, imageUrl)
            return true
        }
        return false
    }

    /**
     * Returns the IDs of various choices given to the user when opening
     * an image picker.
     */
    const val TAKE_PHOTO = 16
    const val SELECT_PICTURE = 17

    /**
     * Helper method to get a thumbnail / resized Bitmap from the FileInputStream
     *
     * @param reqWidth width for the output
     * @param reqHeight height for the output
     *
     * @return the thumbnail we got it exist, null in other cases
     */
    fun getThumbnailFromFileStream(stream: FileInputStream, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, options)
            options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, reqWidth, reqHeight)
            options.inJustDecodeBounds = false
            stream.channel.position(0)
            BitmapFactory.decodeStream(stream, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } catch (err: OutOfMemoryError) {
            err.printStackTrace()
            null
        }
    }

    /**
     * Calculates the correct size of each thumbnail based on how big picture it is
     *
     * @return the image size number, always a power of 2
     */
    private fun calculateInSampleSize(height: Int, width: Int, reqWidth: Int, reqHeight: Int): Int {
        // Check if the image is too big / need to scale down
        if (height > reqHeight || width > reqWidth) {
            val halfH = height / 2
            val halfW = width / 2
            var inSampleSize = 1

            while (halfH / inSampleSize >= reqHeight && halfW / inSampleSize >= reqWidth) {
                inSampleSize *= 2
                // With this inSampleSize, we have a new height and width that's half of the original
            }
            return inSampleSize
        }
        return 1
    }

    fun getImageRotationFromFileStream(stream: FileInputStream): Int {
        return try {
            stream.channel.position(0)
            val exif = ExifInterface(stream)
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Display a dialog with two choices, camera or gallery.
     */
    fun promptImageUpload(caller: Any, callback: (Int) -> Unit) {
        val activity: FragmentActivity? = when (caller) {
            is FragmentActivity -> caller
            is Fragment -> caller.activity
            else -> // Our caller isn't an activity
                return LogHelper.d("ImageUtil", "Can pick images only from an Activity or a Fragment")
        }

        val cameraChoice = language.getString("camera")
        val galleryChoice = language.getString("gallery")
        val cancelChoice = language.getString("cancel")

        // Choices shown to the user
        val items: Array<CharSequence> = arrayOf(cameraChoice, galleryChoice, cancelChoice)

        // We create a dialog with the choices above
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(language.getString("upload_picture"))
            .setItems(items) { dialog, which ->
                when {
                    items[which] == cameraChoice -> {
                        permissionsManager.requestPermissions(activity, PermissionsManager.Permission.CAMERA) { response ->
                            when (response) {
                                PermissionsManager.PermissionResult.GRANTED -> openCamera(caller, activity!!)
                                PermissionsManager.PermissionResult.DENIED -> PermissionDeniedDialogFragment
                                    .show(activity!!.supportFragmentManager)
                                else -> { /* No action needed */
                                }
                            }
                        }
                        callback(TAKE_PHOTO)
                    }
                    items[which] == galleryChoice -> callback(SELECT_PICTURE)
                    else -> dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * Opens the camera so we can launch the camera for taking a picture.
     * Requires our file provider: Manages the temporary file we store so the camera saves
     * the image there. Then we can scale it correctly, etc.
     * The filename / uri is managed by the file provider
     */
    private fun openCamera(caller: Any, context: Context) {
        // Regardless of our caller, we might get a null file - handle this
        val file = PhotoManager.getNewFileForCamera(context) ?: return RemoteLog.e("ImageUtil", "Failed to open camera")
        val photoURI = FileProvider.getUriForFile(context, "${context.packageName}.imageprovider", file)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // Tell the camera to save to the uri we got from our file provider
            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        return when (caller) {
            is FragmentActivity -> caller.startActivityForResult(intent, TAKE_PHOTO)
            is Fragment -> caller.startActivityForResult(intent, TAKE_PHOTO)
            else -> // Our caller isn't an activity
                LogHelper.d("ImageUtil", "Can open camera only from an Activity or a Fragment")
        }
    }

    /**
     * Adds the picture selected from the gallery so we can process it
     *
     * @param context The context to get the ContentResolver for getting the file
     * @param uri The uri from the image picker
     * @return An observable with the image if we got it, else an error
     */
    fun handleSelectPicture(context: Context, uri: Uri): Observable<PhotoState> {
        return Observable.create { emitter ->
            PhotoManager.states(uri) { PhotoManager.addImageFromUri(context, uri) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ emitter.onNext(it) }, { emitter.onError(it) }, { emitter.onComplete() })
        }
    }

    /**
     * We have taken a photo from the CAMERA choice. Prepare the image for processing.
     * @return An observable with the image if we got it, else an error
     */
    fun handleTakePhoto(): Observable<PhotoState> {
        return Observable.create { emitter ->
            PhotoManager.getRecentFileForCamera()?.let {
                PhotoManager.states(Uri.fromFile(it)) { PhotoManager.add(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ state -> emitter.onNext(state) }, { throwable -> emitter.onError(throwable) }, { emitter.onComplete() })
            } ?: emitter.onError(Throwable(language.getString("cannot_upload_image_text")))
        }
    }

    /**
     * Gets a compressed image file for the given request code.
     */
    fun getFileFromRequest(context: Context?, requestCode: Int, imageFileUri: Uri?): Single<File> {
        return when (requestCode) {
            TAKE_PHOTO -> {
                PhotoManager.getRecentFileForCamera()?.let {
                    return compressImageAsync(FileInputStream(it))
                } ?: singleGenericUploadError()
            }
            SELECT_PICTURE -> {
                if (imageFileUri == null) return singleGenericUploadError()
                val openedStream = context?.contentResolver?.openInputStream(imageFileUri)
                val resolverStream = openedStream as? FileInputStream
                if (resolverStream == null) {
                    openedStream?.close()
                    singleGenericUploadError()
                } else compressImageAsync(resolverStream)
            }
            else -> singleGenericUploadError()
        }
    }

    /**
     * Gets a compressed image file for the given request code.
     */
    fun getFileFromRequest(context: Context?, requestCode: Int, data: Intent?): Single<File> {
        return getFileFromRequest(context, requestCode, data?.data)
    }

    /**
     * Helper method to handle the image processing from the [FileInputStream]
     */
    private fun compressImageAsync(stream: FileInputStream): Single<File> {
        return Single.fromCallable { imageManipulation.compressToJpg(stream) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Helper method for error at file handling, with & without a user image
     * Any error will return the same error, so may as well have it here
     */
    private fun <T : Any> singleGenericUploadError(): Single<T> {
        return Single.error(Throwable(language.getString("cannot_upload_image_text")))
    }

    /**
     * Loads the drawable identifier
     *
     * @param resName The resource name of our image
     */
    fun getImageResource(context: Context, resName: String?): Int {
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    }

    /**
     * Reset the Picasso cache.
     */
    fun clearCache() {
        PicassoTools.clearCache(picasso)
    }

    /**
     * Gets a drawable from a remote or local image
     * @param context Context to get drawable from
     * @param image The image containing remote/local image
     * @param success Callback for successful drawable retrieval
     * @param error Callback for erroneous drawable retrieval
     */
    fun getImageDrawable(
        context: Context,
        image: RemoteImage?,
        success: (Drawable) -> Unit,
        error: (e: Exception) -> Unit
    ) {
        getBitmap(context, image, { success(it.toDrawable(context.resources)) }, error)
    }

    /**
     * Gets a resized bitmap from a remote or local image
     * @param context Context to get bitmap from
     * @param image The image containing remote/local image
     * @param desiredSize Desired size of resized bitmap
     * @param success Callback for successful bitmap retrieval
     * @param error Callback for erroneous bitmap retrieval
     */
    fun getResizedBitmap(
        context: Context,
        image: RemoteImage?,
        desiredSize: Size,
        success: (Bitmap) -> Unit,
        error: (e: Exception) -> Unit
    ) {
        getBitmap(
            context, image,
            { bitmap ->
                Single.create<Bitmap> {
                    val resizedBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        DpUtil.pxFromDp(context, desiredSize.width),
                        DpUtil.pxFromDp(context, desiredSize.height),
                        true
                    )
                    it.onSuccess(resizedBitmap)
                }
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ resized -> success(resized) }, { throwable ->
                        throwable.printStackTrace()
                        error(throwable as? Exception ?: Exception(throwable))
                    })
            },
            error
        )
    }

    fun getProcessingTargets(): List<Target> = processingTargets

    private fun fetchBitmap(url: String?, success: (Bitmap) -> Unit, error: (e: Exception) -> Unit) {
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                processingTargets.remove(this)
                success(bitmap)
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                processingTargets.remove(this)
                error(e)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                // Nothing to show while loading
            }
        }
        // Make target strongly reachable
        processingTargets.add(target)
        picasso.load(url).into(target)
    }

    private fun getBitmap(
        context: Context,
        image: RemoteImage?,
        success: (Bitmap) -> Unit,
        error: (e: Exception) -> Unit
    ) {
        if (image == null) {
            error(Exception("No image provided"))
            return
        }
        if (!image.name.isNullOrEmpty()) {
            val drawableIdentifier = context.resources.getIdentifier(
                image.name,
                "drawable",
                context.packageName
            )
            if (drawableIdentifier != 0) {
                val bitmap = BitmapFactory.decodeResource(
                    context.resources,
                    context.resources.getIdentifier(image.name, "drawable", context.packageName)
                )

                if (bitmap == null) {
                    error(Exception("Drawable with identifier $drawableIdentifier not found in resources"))
                    return
                }
                success(bitmap)
                return
            }
        }
        fetchBitmap(image.url, success, error)
    }
}
