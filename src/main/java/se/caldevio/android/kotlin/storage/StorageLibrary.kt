package se.caldevio.android.kotlin.storage

import android.content.Context

/**
 * Holds the application context that the storages open their preferences with. KryApplication
 * calls [init] before anything is stored or read.
 */
object StorageLibrary {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
