package se.caldevio.android.kotlin.search.ui

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import se.caldevio.android.R
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Searches a server endpoint: what the user types (after a pause of 500 ms) is sent as `query`,
 * with the search's `context`, and the screen the server answers with is shown below the field.
 * Started with [Args] as JSON under "VIEW_PARAMS".
 */
class SearchActivity : BaseActivity() {

    data class Args(
        val endpoint: String,
        val context: String?,
        val placeholder: String?
    )

    private lateinit var args: Args
    private val handler = Handler(Looper.getMainLooper())
    private var shownQuery: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        args = parseArgs()

        val searchField = EditText(this).apply {
            id = R.id.searchBarParent
            transitionName = getString(R.string.searchTransitionName)
            hint = args.placeholder ?: language.getString("search")
            isSingleLine = true
        }
        val container = FrameLayout(this).apply { id = R.id.container }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchField, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString()?.trim().orEmpty()
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ show(query) }, 500)
            }
        })

        // A recreated activity keeps the results it already shows.
        if (savedInstanceState == null) show("")
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun show(query: String) {
        if (query == shownQuery || isFinishing) return
        shownQuery = query
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, ScreenFragment.create(resource(query)))
            .commitAllowingStateLoss()
    }

    /**
     * The endpoint with the query and the context added, e.g. `/api/search?query=flu&context=x`.
     */
    private fun resource(query: String): String {
        val params = listOfNotNull("query" to query, args.context?.let { "context" to it })
            .joinToString("&") { (key, value) -> "$key=${Uri.encode(value)}" }
        return args.endpoint + (if (args.endpoint.contains('?')) "&" else "?") + params
    }
}
