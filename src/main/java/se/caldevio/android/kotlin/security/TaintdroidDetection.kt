package se.caldevio.android.kotlin.security

import android.content.Context
import android.content.pm.PackageManager
import java.io.FileDescriptor
import javax.crypto.Cipher

/**
 * Finds TaintDroid, the taint-tracking build of Android used to analyse what apps do with data:
 * its companion app, its taint class in the runtime, and the members it adds to framework classes.
 */
object TaintdroidDetection {
    private const val APP_ANALYSIS_PACKAGE = "org.appanalysis"
    private const val TAINT_CLASS = "dalvik.system.Taint"

    /** Public fields the taint-tracking runtime adds, by the class it adds them to. */
    private val TAINT_MEMBER_VARIABLES = listOf(
        FileDescriptor::class.java to "name",
        Cipher::class.java to "key",
    )

    fun hasAppAnalysisPackage(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(APP_ANALYSIS_PACKAGE, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun hasTaintClass(): Boolean {
        return try {
            Class.forName(TAINT_CLASS)
            true
        } catch (_: ClassNotFoundException) {
            false
        }
    }

    fun hasTaintMemberVariables(): Boolean = TAINT_MEMBER_VARIABLES.any { (owner, field) ->
        try {
            owner.getField(field)
            true
        } catch (_: NoSuchFieldException) {
            false
        }
    }
}
