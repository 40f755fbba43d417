/*
 * Gives an activity a main-thread Executor: the platform mainExecutor from Android P on, else a
 * HandlerExecutor wrapping the main Looper.
 */
package se.caldevio.android.kotlin.common.utils

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.util.concurrent.HandlerExecutor
import java.util.concurrent.Executor

fun AppCompatActivity.supportMainExecutor(): Executor {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return mainExecutor
    }
    return HandlerExecutor(mainLooper)
}
