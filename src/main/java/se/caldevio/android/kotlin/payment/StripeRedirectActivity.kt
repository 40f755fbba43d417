/*
 * Walks the user through a card authorization step in an external browser and reports the outcome.
 * When launched with a redirect URL, it asks in a dialog whether to open that URL. Yes opens it
 * with an ACTION_VIEW intent and sets the shared authorizationStarted flag; any other answer
 * cancels. When the activity comes back with an intent that carries both client_secret and source,
 * onResume returns that intent with RESULT_OK. Otherwise every resume shows the dialog again.
 */
package se.caldevio.android.kotlin.payment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.koin.android.ext.android.inject
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.nullOrEmpty

class StripeRedirectActivity : AppCompatActivity(), SimpleDialogFragment.Listener {

    /**
     * Read only in onCreate; a later intent from onNewIntent does not change it.
     */
    var url: String? = null

    private val language: Language by inject()

    companion object {
        const val TAG = "tag"
        const val URL = "url"
        const val CLIENT_SECRET = "client_secret"
        const val SOURCE = "source"

        // Lives in the companion, so it survives this instance being recreated; each finish path
        // here resets it to false.
        private var authorizationStarted = false

        fun createIntent(context: Context, redirectUrl: String? = null, uri: Uri? = null): Intent {
            return Intent(context, StripeRedirectActivity::class.java).apply {
                putExtra(URL, redirectUrl)
                // Without a uri both extras are null, so onResume shows the dialog instead of
                // finishing.
                putExtra(CLIENT_SECRET, uri?.getQueryParameter(CLIENT_SECRET))
                putExtra(SOURCE, uri?.getQueryParameter(SOURCE))
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent lets the following onResume see the return URI's extras.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent?.extras?.get(URL) as? String
    }

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        // The browser opens only on a positive answer to this screen's own dialog tag with a
        // non-empty URL; any other answer cancels.
        if (!url.nullOrEmpty() && positive && TAG == tag) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            authorizationStarted = true
            startActivity(intent)
        } else {
            setResult(RESULT_CANCELED)
            authorizationStarted = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        intent?.extras?.get(CLIENT_SECRET)?.let {
            intent?.extras?.get(SOURCE)?.let {
                // The whole intent, including client_secret and source, goes back to the caller,
                // and return skips the dialog.
                setResult(RESULT_OK, intent)
                authorizationStarted = false
                finish()
                return
            }
        }

        showDialog()
    }

    private fun showDialog() {
        // While the browser step is under way, the dialog has no positive button, so the only
        // choice left is to cancel.
        if (authorizationStarted) {
            SimpleDialogFragment.show(
                supportFragmentManager,
                TAG,
                language.getString("three_d_secure_in_progress_title"),
                language.getString("three_d_secure_in_progress_message"),
                null,
                language.getString("three_d_secure_redirect_no"))
        } else {
            SimpleDialogFragment.show(
                supportFragmentManager,
                TAG,
                language.getString("three_d_secure_redirect_title"),
                language.getString("three_d_secure_redirect_message"),
                language.getString("three_d_secure_redirect_yes"),
                language.getString("three_d_secure_redirect_no"))
        }
    }
}
