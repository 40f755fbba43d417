/*
 * Uploads photos and tracks each one's progress by its URI. add, addImageFromUri and retry open a
 * FileInputStream and pass it to uploadPhoto, which compresses the image on the IO scheduler and
 * sends it through FileAPI. post records each state change in stateMap and publishes it on the
 * main thread to the EventBus and the states subject. clear resets the recorded states and deletes
 * camera temp files.
 */
package se.caldevio.android.managers

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import java.io.FileInputStream
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.events.PhotoEvent
import se.caldevio.android.events.StateEvent
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.file.FileAPI
import se.caldevio.android.kotlin.photo.PhotoState
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.ImageCompression
import se.caldevio.android.utils.Language

object PhotoManager : KoinComponent {

    private val imageCompression: ImageCompression by inject()
    /**
     * Holds the latest event per URI; uploadPhoto reads it to skip uploads that are loading or
     * done, and getState returns it.
     */
    private val stateMap = HashMap<Uri, PhotoEvent>()
    /**
     * Holds the files handed out by getNewFileForCamera, so that clear can delete them and
     * getRecentFileForCamera can return the newest.
     */
    private val tempPhotoFiles = ArrayList<File>()
    private val handler = Handler(Looper.getMainLooper()) // UI Thread
    private val api: FileAPI = FileAPI()
    private val states = PublishSubject.create<PhotoState>()

    /**
     * The states of the photo at [uri] from the moment [start] (add, addImageFromUri or retry of
     * it) is called, until its upload succeeds or fails; an error when [start] fails.
     */
    fun states(uri: Uri, start: () -> Completable): Observable<PhotoState> = Observable.create { emitter ->
        val subscription = states.filter { it.fileUri == uri }
            .takeUntil { it.state == StateEvent.State.SUCCESS || it.state == StateEvent.State.ERROR }
            .subscribe(emitter::onNext, emitter::onError, emitter::onComplete)
        // The filter is subscribed before start runs, so no state that start posts is missed; if
        // start fails, the filter is dropped and the error is passed on unless the emitter is
        // already disposed.
        val upload = start().subscribe({}, { subscription.dispose(); emitter.tryOnError(it) })
        emitter.setCancellable { subscription.dispose(); upload.dispose() }
    }

    fun add(file: File): Completable {
        // This is queued on the main looper before uploadPhoto queues LOADING, so listeners get
        // Add first.
        handler.post(Runnable {
            val fileUri = Uri.fromFile(file)
            EventBus.getInstance().post(PhotoEvent.Add(fileUri))
            states.onNext(PhotoState.Add(fileUri))
        })
        return uploadPhoto(FileInputStream(file), Uri.fromFile(file))
    }

    fun addImageFromUri(context: Context?, uri: Uri): Completable {
        val fileInputStream = context?.contentResolver?.openInputStream(uri)
        // Only a FileInputStream is accepted; any other stream type is closed, and a null stream
        // (no context or no resolver result) also gives the localized error.
        return if (fileInputStream is FileInputStream) {
            handler.post(Runnable { EventBus.getInstance().post(PhotoEvent.Add(uri)); states.onNext(PhotoState.Add(uri)) })
            uploadPhoto(fileInputStream, uri)
        } else {
            fileInputStream?.close()
            Completable.error(Throwable(Language.getString("cannot_upload_image_text")))
        }
    }

    fun retry(context: Context?, photo: Photo): Completable {
        val fileInputStream = context?.contentResolver?.openInputStream(photo.uri)
        return if (fileInputStream is FileInputStream) {
            // Unlike add and addImageFromUri, this posts no Add event, only the states from
            // uploadPhoto.
            uploadPhoto(fileInputStream, photo.uri)
        } else {
            fileInputStream?.close()
            Completable.error(Throwable(Language.getString("cannot_upload_image_text")))
        }
    }

    private fun uploadPhoto(inputStream: FileInputStream, fileUri: Uri): Completable {
        // A URI that is already loading or succeeded is not uploaded again: its recorded event is
        // re-posted, the stream is closed and the call completes at once. After ERROR, or after
        // clear, the upload starts again.
        stateMap[fileUri]?.let {
            if (it.isLoading() || it.success()) {
                post(fileUri, it)
                inputStream.close()
                return Completable.complete()
            }
        }
        // LOADING is recorded before the returned Completable is subscribed, so the check above
        // sees it on a second call for the same URI.
        post(fileUri, PhotoState(StateEvent.State.LOADING, fileUri))
        return Completable.fromCallable {
            val file = try {
                imageCompression.compressToJpg(inputStream)
            } catch (e: Exception) {
                // A compression failure is recorded as ERROR and rethrown, so the Completable
                // fails as well.
                post(fileUri, PhotoState(StateEvent.State.ERROR, fileUri, null))
                throw e
            }
            // The outcome arrives through callbacks, and in both cases the compressed file is
            // deleted.
            api.postDocument(file, onResponse = {
                post(fileUri, PhotoState(StateEvent.State.SUCCESS, fileUri, it))
                file.delete()
            }, onFailure = {
                post(fileUri, PhotoState(StateEvent.State.ERROR, fileUri, null))
                file.delete()
            })
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    private fun post(fileUri: Uri, event: PhotoEvent) {
        stateMap[fileUri] = event
        // stateMap is updated on the caller's thread, while the EventBus and the subject are fed
        // on the main thread; only PhotoState events reach the subject.
        handler.post { EventBus.getInstance().post(event); (event as? PhotoState)?.let(states::onNext) }
    }

    fun getNewFileForCamera(context: Context): File?{
        val dir = context.getExternalFilesDir("uploads")
        if (dir != null) {
            if (dir.exists() || dir.mkdirs()) {
                // The millisecond timestamp gives each call its own file name.
                val fileName = "kry_upload_${System.currentTimeMillis()}.jpg"
                val file = File(dir.path + File.separator + fileName)
                tempPhotoFiles.add(file)
                return file
            }
        }
        // Returns null when external storage is unavailable or the directory cannot be created.
        return null
    }

    fun getRecentFileForCamera(): File? {
        return if (tempPhotoFiles.size > 0) tempPhotoFiles[tempPhotoFiles.size - 1] else null
    }

    fun clear() {
        try {
            stateMap.clear()
            tempPhotoFiles.forEach { it.delete() }
            tempPhotoFiles.clear()
        } catch (e : Exception){
            // A failure while clearing or deleting is logged instead of thrown.
            RemoteLog.e("PHOTO", e.message, e)
        }
    }

    fun getState(uri: Uri): PhotoEvent?{
        return stateMap[uri]
    }
}
