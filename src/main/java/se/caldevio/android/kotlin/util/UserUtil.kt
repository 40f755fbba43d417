package se.caldevio.android.kotlin.util

/**
 * Kotlin access to the signed-in user's email and id, which live in
 * [se.caldevio.android.utils.UserUtil].
 */
object UserUtil {
    fun getKryId(): String? = se.caldevio.android.utils.UserUtil.getKryId()

    fun setKryId(kryId: String) = se.caldevio.android.utils.UserUtil.setKryId(kryId)

    fun setEmail(email: String) = se.caldevio.android.utils.UserUtil.setEmail(email)

    fun clear() = se.caldevio.android.utils.UserUtil.clear()
}
