package se.caldevio.android.kotlin.security

import android.os.Build
import java.io.File
import java.io.IOException

/**
 * Finds an emulated device (the SDK's QEMU-based emulator, Genymotion and the like) from its
 * build properties and from the virtual devices, drivers and files those images carry.
 */
object EmulatorDetection {
    private val QEMU_PIPES = listOf("/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe")
    private val QEMU_DRIVER_FILES = listOf("/proc/tty/drivers", "/proc/cpuinfo")
    private const val QEMU_DRIVER = "goldfish"
    private val QEMU_FILES = listOf(
        "/system/lib/libc_malloc_debug_qemu.so",
        "/sys/qemu_trace",
        "/system/bin/qemu-props",
        "/system/bin/qemud",
        "/init.goldfish.rc",
        "/init.ranchu.rc",
    )
    private val GENY_FILES = listOf("/dev/socket/genyd", "/dev/socket/baseband_genyd")

    /** The emulator's adb daemon listens on TCP port 5555 (0x15B3) inside the device. */
    private val NET_TCP_FILES = listOf("/proc/net/tcp", "/proc/net/tcp6")
    private const val EMULATOR_ADB_PORT = "15B3"
    private const val TCP_LISTEN = "0A"

    private val EMULATOR_HARDWARE = listOf("goldfish", "ranchu", "vbox86")
    private val EMULATOR_PRODUCTS = listOf("sdk", "google_sdk", "sdk_x86", "sdk_google", "vbox86p")
    private val EMULATOR_MODEL_MARKERS = listOf("google_sdk", "Emulator", "Android SDK built for", "sdk_gphone")

    fun hasEmulatorBuild(): Boolean =
        Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.FINGERPRINT.contains("sdk_gphone")
            || EMULATOR_MODEL_MARKERS.any { Build.MODEL.contains(it) }
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || Build.PRODUCT in EMULATOR_PRODUCTS
            || Build.PRODUCT.contains("sdk_gphone")
            || Build.HARDWARE in EMULATOR_HARDWARE

    fun hasPipes(): Boolean = QEMU_PIPES.any { File(it).exists() }

    fun hasQEmuDrivers(): Boolean = QEMU_DRIVER_FILES.any { path ->
        readOrNull(path)?.contains(QEMU_DRIVER) == true
    }

    fun hasEmulatorAdb(): Boolean = NET_TCP_FILES.any { path ->
        readOrNull(path)?.lineSequence()?.drop(1)?.any { line ->
            val columns = line.trim().split(Regex("\\s+"))
            columns.size > 3
                && columns[1].substringAfterLast(':').equals(EMULATOR_ADB_PORT, ignoreCase = true)
                && columns[3] == TCP_LISTEN
        } == true
    }

    fun hasQEmuFiles(): Boolean = QEMU_FILES.any { File(it).exists() }

    fun hasGenyFiles(): Boolean = GENY_FILES.any { File(it).exists() }

    /** Null when the file is missing or the system does not let the app read it. */
    private fun readOrNull(path: String): String? {
        val file = File(path)
        if (!file.canRead()) return null
        return try {
            file.readText()
        } catch (_: IOException) {
            null
        }
    }
}
