package se.caldevio.android.kotlin.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.util.image.ImageUtil

/**
 * Shows one image over the whole screen: a remote image by URL, or a local photo (decrypted first
 * when it was stored encrypted). Tapping the image closes it.
 */
class ViewImageActivity : BaseActivity() {

    companion object {
        private const val ARG_URI = "uri"
        private const val ARG_ENCRYPTED = "encrypted"

        fun intent(context: Context, url: String): Intent = intent(context, Uri.parse(url), false)

        fun intent(context: Context, uri: Uri, encrypted: Boolean): Intent =
            Intent(context, ViewImageActivity::class.java)
                .putExtra(ARG_URI, uri.toString())
                .putExtra(ARG_ENCRYPTED, encrypted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val imageView = ImageView(this).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { finish() }
        }
        setContentView(imageView)

        val uri = intent.getStringExtra(ARG_URI)?.let(Uri::parse) ?: return finish()
        val metrics = resources.displayMetrics
        if (intent.getBooleanExtra(ARG_ENCRYPTED, false)) {
            ImageUtil.setEncryptedImageFromUri(imageView, uri, metrics.widthPixels, metrics.heightPixels)
        } else {
            ImageUtil.setImageFromUri(imageView, uri, null)
        }
    }
}
