/*
 * Subclass of the AndroidX FileProvider that adds no behavior of its own.
 */
package se.caldevio.android.kotlin.util

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
