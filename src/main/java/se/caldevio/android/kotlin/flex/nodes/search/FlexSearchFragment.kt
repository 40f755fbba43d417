/*
 * Builds its view in code: a vertical layout holding the search field above a frame for a
 * ScreenFragment of results in the child fragment manager. Each text change cancels any pending
 * search and posts a new one SEARCH_DELAY_MS later, so only the text left after a 300 ms pause is
 * sent. The results frame's id is saved across state so that a restored child fragment finds its
 * container.
 */
package se.caldevio.android.kotlin.flex.nodes.search

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import se.caldevio.android.R
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * The search overlay of a flex graph: a search field (the "search_bar" that moves in from the
 * node below) over the results, the screen that the search's call answers for what is typed
 * (sent as the "query" parameter), asked for again a moment after each change.
 */
class FlexSearchFragment : BaseFragment() {

    /**
     * Decoded on first use from the JSON that create put in the arguments.
     */
    private val data: FlexFragmentData.Search by lazy {
        GsonInstance.default.fromJson(requireArguments().getString(ARG_DATA), FlexFragmentData.Search::class.java)
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A fresh id for each instance. On restore, the saved id replaces it, because the child
     * fragment manager puts its fragment back into the container with the old id.
     */
    private var resultsId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before the results frame below is given this id.
        resultsId = savedInstanceState?.getInt(STATE_RESULTS_ID, resultsId) ?: resultsId
        val context = requireContext()
        val searchBar = EditText(context).apply {
            // The tag lets onViewCreated find the field without a view id.
            tag = SEARCH_BAR
            transitionName = getString(R.string.searchTransitionName)
            hint = data.placeholder
            typeface = AppFont(context).regular
            setTextColor(ColorReference.text)
            setHintTextColor(ColorReference.inputPlaceholder)
            setSingleLine()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    // Removes the previous pending search. For example, typing "a" then "b" within
                    // 300 ms sends only "ab".
                    handler.removeCallbacksAndMessages(null)
                    // A null Editable counts as an empty query.
                    val query = s?.toString().orEmpty()
                    handler.postDelayed({ showResults(query) }, SEARCH_DELAY_MS)
                }
            })
        }
        val results = FrameLayout(context).apply { id = resultsId }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorReference.surfaceBgMain)
            addView(searchBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(results, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only on a fresh start; after a restore, the child fragment manager already holds
        // the results fragment.
        if (savedInstanceState == null) {
            showResults("")
        }
        view.findViewWithTag<EditText>(SEARCH_BAR).requestFocus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_RESULTS_ID, resultsId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    private fun showResults(query: String) {
        // Returns when the fragment is no longer added, so no transaction is made without a host.
        if (!isAdded) {
            return
        }
        // For example, "a b" gives the parameter string query=a%20b, which is passed to
        // appendingQuery.
        val call = data.call.appendingQuery("query=" + Uri.encode(query))
        // Replaces the previous results. commitAllowingStateLoss lets a late search commit even
        // after the state has been saved, though that change may then be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(resultsId, ScreenFragment.create(FlexFragmentData.Screen(id = RESULTS_ID, call = call)))
            .commitAllowingStateLoss()
    }

    companion object {
        private const val ARG_DATA = "search"
        private const val SEARCH_BAR = "search_bar"
        private const val STATE_RESULTS_ID = "results_id"
        private const val RESULTS_ID = "flex_search_results"
        private const val SEARCH_DELAY_MS = 300L

        /**
         * The data is stored as Gson JSON in the arguments, so a fragment recreated by the system
         * reads the same data back.
         */
        fun create(data: FlexFragmentData.Search): FlexSearchFragment {
            return FlexSearchFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DATA, GsonInstance.default.toJson(data, FlexFragmentData.Search::class.java))
                }
            }
        }
    }
}
