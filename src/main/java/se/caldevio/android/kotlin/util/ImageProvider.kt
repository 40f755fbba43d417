/*
 * Empty FileProvider subclass; all file-sharing behavior comes from the androidx base class.
 */
package se.caldevio.android.kotlin.util

import androidx.core.content.FileProvider

class ImageProvider : FileProvider() {

}
