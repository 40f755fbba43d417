/*
 * Bundles a login view's remote background image, attributed text, and a button's title and remote
 * image.
 */
package se.caldevio.android.kotlin.login.model

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.model.RemoteImage

data class LoginViewData (
    val backgroundImage: RemoteImage,
    val text: XMLAttributedText,
    val buttonTitle: String,
    val buttonImage: RemoteImage
)
