package se.caldevio.android.kotlin.login.model

import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * Which login screen the start call asks for (`login_view_content`, by its `type`).
 */
@JsonAdapter(LoginViewContent.GsonFactory::class)
sealed class LoginViewContent {
    /**
     * The contextual login screen, showing [loginViewData].
     */
    data class Contextual(val loginViewData: LoginViewData) : LoginViewContent()

    class GsonFactory : TypeAdapterFactory by RuntimeTypeAdapterFactory.of(LoginViewContent::class.java, "type")
        .registerSubtype(Contextual::class.java, "contextual")
}
