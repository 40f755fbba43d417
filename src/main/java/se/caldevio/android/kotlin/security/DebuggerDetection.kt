package se.caldevio.android.kotlin.security

import android.os.Debug
import java.io.File
import java.io.IOException

/**
 * Finds a debugger attached to this process: a Java debugger through the runtime, and a native
 * tracer (gdb, strace, frida and the like) through the kernel's process status.
 */
object DebuggerDetection {
    private const val STATUS_FILE = "/proc/self/status"
    private const val TRACER_PID = "TracerPid:"

    fun isBeingDebugged(): Boolean = Debug.isDebuggerConnected() || Debug.waitingForDebugger()

    /**
     * True when the kernel names a process tracing this one. Throws when the status can't be read.
     */
    @Throws(IOException::class)
    fun hasTracerPid(): Boolean {
        val line = File(STATUS_FILE).readLines().firstOrNull { it.startsWith(TRACER_PID) }
            ?: throw IOException("No $TRACER_PID line in $STATUS_FILE")
        return line.removePrefix(TRACER_PID).trim().toInt() != 0
    }
}
