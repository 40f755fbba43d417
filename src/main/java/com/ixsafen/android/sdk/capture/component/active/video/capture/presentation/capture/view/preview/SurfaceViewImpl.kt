/*
 * Puts a camera preview in a SurfaceView centred in a parent FrameLayout, passes its Surface to a
 * caller, and can copy what it shows into a bitmap. initialize must run first, since it creates
 * the view that getPreviewBitmap reads. When the surface is created, its buffer is fixed to
 * previewSize before onReady gets it.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Gravity
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.ixsafen.android.sdk.capture.internal.util.logging.Timber
import java.util.concurrent.CountDownLatch

internal class SurfaceViewImpl(
    private val parentView: FrameLayout,
    private val previewSize: Size,
) : AutoFitPreviewViewImpl() {

    /**
     * Set only by initialize, so calling getPreviewBitmap earlier throws.
     */
    private lateinit var surfaceView: SurfaceView

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // With no valid surface there is nothing to copy, so the caller gets a blank bitmap of the
        // requested size.
        if (!surfaceView.holder.surface.isValid) return bitmap
        val copied = CountDownLatch(1)
        val listener: PixelCopy.OnPixelCopyFinishedListener =
            PixelCopy.OnPixelCopyFinishedListener { copyResult: Int ->
                if (copyResult == PixelCopy.SUCCESS) {
                    Timber.d("PreviewSurfaceView PixelCopy succeeded")
                } else {
                    Timber.e("PreviewSurfaceView PixelCopy failed with error $copyResult")
                }
                // Counted down on success and on failure, so await returns either way, though
                // after a failure the bitmap may not hold the preview.
                copied.countDown()
            }
        // The listener logs the copy result on a thread of its own, so the bitmap is returned
        // once the copy is done, whichever thread waits for it.
        val copyThread = HandlerThread("PreviewSurfaceView PixelCopy").apply { start() }
        PixelCopy.request(surfaceView, bitmap, listener, Handler(copyThread.looper))
        // Blocks the calling thread until the listener has run.
        copied.await()
        // The thread is quit only after the listener has run, so the result is not dropped.
        copyThread.quitSafely()
        return bitmap
    }

    override fun initialize(onReady: (Surface) -> Unit) {
        surfaceView = SurfaceView(parentView.context)
        // The view's size comes from performCenterCrop, using the parent's width and height at
        // this moment.
        val surfaceSize = performCenterCrop(previewSize, parentView.width, parentView.height)
        surfaceView.layoutParams = FrameLayout.LayoutParams(
            surfaceSize.width,
            surfaceSize.height,
            Gravity.CENTER
        )
        parentView.removeAllViews()
        parentView.addView(surfaceView)

        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Timber.d("surfaceCreated: ${surfaceView.width} x ${surfaceView.height}")
                // The buffer keeps previewSize whatever size the view was laid out at.
                holder.setFixedSize(previewSize.width, previewSize.height)
                onReady(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Timber.d("surfaceChanged: $width x $height")
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                Timber.d("surfaceDestroyed")
            }
        })
    }
}
