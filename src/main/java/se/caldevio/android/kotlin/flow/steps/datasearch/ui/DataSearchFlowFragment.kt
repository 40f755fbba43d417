/*
 * Shows one data search step of a flow: a configurable search box, a result list and an optional
 * skip button, all set up from the DataSearchContentParcel in the arguments. Once the text reaches
 * the minimum length, typing asks DataSearchStepManager to search. Answers come back over the Otto
 * event bus, which the fragment listens to only between onResume and onPause. Result lists are
 * accepted only for this stepId and for the text now in the box, and step state changes are passed
 * on to the flow listener. Tapping a row or the skip button sends a DataSearchItem to the
 * manager's select.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.otto.Subscribe
import se.caldevio.android.databinding.FragmentDataSearchFlowBinding
import se.caldevio.android.kotlin.dynamicbranding.legacySetXMLAttributedText
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchContentParcel
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchItem
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchModel
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchResult
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchStepManager
import se.caldevio.android.kotlin.flow.steps.datasearch.State
import se.caldevio.android.kotlin.flow.steps.datasearch.ui.viewholder.DataSearchViewHolder
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.text.RegexInputFilter
import se.caldevio.android.kotlin.util.KeyboardUtil
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter
import se.caldevio.android.utils.EventBus

class DataSearchFlowFragment : FlowFragment(), View.OnClickListener, TextWatcher, View.OnTouchListener {
    /**
     * The flow treats the step as ready whenever the manager reports no request in progress for
     * this stepId.
     */
    override val ready: Boolean
        get() = !isLoading()

    private val adapter = Adapter()

    private lateinit var binding: FragmentDataSearchFlowBinding
    private val editText get() = binding.editText
    private val textViewEmpty get() = binding.textViewEmpty

    inner class Adapter : StableIdAdapter<RecyclerView.ViewHolder>() {
        /**
         * The list is read-only, so it is updated by assigning a new list, and each assignment
         * redraws every row.
         */
        var list: List<DataSearchItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DataSearchViewHolder.create(parent)

        /**
         * Rows receive the fragment itself, which implements View.OnClickListener.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            (viewHolder as? DataSearchViewHolder)?.setup(list[position], this@DataSearchFlowFragment)
        }

        override fun getItemCount(): Int = list.size

        /**
         * Stable ids come from each item's id, so two items with the same id would share one
         * stable id.
         */
        override fun getStringId(position: Int): String = list[position].id

        /**
         * Only one row type exists, so the value is a constant.
         */
        override fun getItemViewType(position: Int): Int = 1
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // PARCEL
    // ------------------------------------------------------------------------------------------------------------------------------------------

    private fun getParcel(): DataSearchContentParcel? = arguments?.getParcelable(ARG_PARCEL)

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // LIFE CYCLE
    // ------------------------------------------------------------------------------------------------------------------------------------------

    override fun onDestroyView() {
        // The fragment is retained across configuration changes but its views are not. Detaching
        // the adapter here unhooks it from the old RecyclerView, so the long-lived adapter keeps
        // no reference to the destroyed view.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = FragmentDataSearchFlowBinding.inflate(inflater, container, false).also { binding = it }

        view.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        view.recyclerView.adapter = adapter
        view.recyclerView.setOnTouchListener(this)

        // Without a parcel, the search box, empty text and skip button keep their layout defaults.
        getParcel()?.let { parcel ->
            val editText = view.editText
            if (parcel.searchBoxVisible) {
                // The watcher is added only for a visible box, so searches start only from typing
                // there.
                editText.addTextChangedListener(this)
                editText.visibility = View.VISIBLE
                editText.hint = parcel.searchPlaceholderText
                // Assigning this array replaces any filters set in the layout. Input is capped at
                // maximumSearchCharacters and limited by the parcel's regex.
                editText.filters = arrayOf(
                    InputFilter.LengthFilter(parcel.maximumSearchCharacters),
                    RegexInputFilter(parcel.regex))
            } else {
                editText.visibility = View.GONE
            }

            val textViewEmpty = view.textViewEmpty
            textViewEmpty.legacySetXMLAttributedText(parcel.emptySearchText)

            if (parcel.skipButtonVisible) {
                // The skip button carries a synthetic DataSearchItem in its tag, so onClick
                // handles it through the same select path as the rows.
                view.bottomButton.tag = DataSearchItem(BOTTOM_BUTTON_ID)
                view.bottomButton.setOnClickListener(this)
                view.bottomButton.visibility = View.VISIBLE
                view.bottomButton.typeface = appFont.bold
                view.bottomButton.text = parcel.skipButtonText
            } else {
                view.bottomButton.visibility = View.GONE
            }

            // The initial results fill the list before any search is made.
            parcel.initialResult?.let {
                adapter.list = it
            }
        }

        return view.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the adapter and its list across configuration changes, so
        // onDestroy runs only when the step is really gone.
        retainInstance = true
    }

    override fun onDetach() {
        super.onDetach()
        listener = null;
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with onPause, so results posted while paused are not delivered.
        // updateEmptyText below refreshes the empty state from what the adapter holds.
        EventBus.get().register(this);
        listener?.didResume(this)
        updateEmptyText()
    }

    @Subscribe
    @Suppress("unused")
    fun onDataSearchResult(model: DataSearchModel) {
        // DONE ends the step through didFinish. The other states only ask the flow to refresh, and
        // ERROR also shows the connection error dialog.
        when (model.state) {
            State.DONE -> listener?.didFinish(this)
            State.LOADING -> listener?.didUpdate(this)
            State.IDLE -> listener?.didUpdate(this)
            State.ERROR -> {
                listener?.didUpdate(this)
                showNoConnectionErrorDialog()
            }
        }
    }

    @Subscribe
    @Suppress("unused")
    fun onDataSearchResults(results: DataSearchResult) {
        // Drops results for other steps and stale ones. If the user typed "ab" and then "abc", a
        // late reply for "ab" no longer matches the box and is ignored.
        if(stepId == results.stepId && results.query == editText.text.toString()) {
            adapter.list = results.list
            updateEmptyText()
        }
    }

    /**
     * The empty text is hidden once the box reaches the minimum length or the list has rows. For
     * example, with a minimum of 3, the text "ab" and no rows, the empty text is shown and an
     * empty list is assigned again.
     */
    private fun updateEmptyText() {
        getParcel()?.let { parcel ->
            if(editText.text.length >= parcel.minimumSearchCharacters || adapter.itemCount > 0) {
                textViewEmpty.visibility = View.GONE
            } else {
                textViewEmpty.visibility = View.VISIBLE
                adapter.list = emptyList()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here balances the registration in onResume.
        EventBus.get().unregister(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the manager's state for this step once the retained fragment is finally
        // destroyed.
        stepId?.let {
            DataSearchStepManager.get().clear(it)
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // LISTENERS
    // ------------------------------------------------------------------------------------------------------------------------------------------

    override fun onClick(v: View?) {
        (v?.tag as? DataSearchItem)?.let {
            // The item from the tag, whether a row's item or the skip button's synthetic one, is
            // sent to the manager together with this step and its parcel.
            DataSearchStepManager.get().select(stepId, getParcel(), it)
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // PUBLIC
    // ------------------------------------------------------------------------------------------------------------------------------------------

    override fun isLoading(): Boolean = DataSearchStepManager.get().isLoading(stepId)

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // TEXT WATCHER
    // ------------------------------------------------------------------------------------------------------------------------------------------

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The box is read directly rather than through s. Nothing happens unless there is both a
     * stepId and a parcel.
     */
    override fun afterTextChanged(s: Editable?) {
        stepId?.let { stepId ->
            getParcel()?.let { parcel ->
                val text = editText.text.toString()
                // At or above the minimum length a search is requested. Below it, no search is
                // made and the initial results, when present, are restored.
                if(text.length >= parcel.minimumSearchCharacters) {
                    DataSearchStepManager.get().search(stepId, parcel.resource, text)
                } else {
                    parcel.initialResult?.let {
                        adapter.list = it
                    }
                }
                // Runs on both branches so the empty text follows the new length at once, before
                // any result arrives.
                updateEmptyText()
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // ON TOUCH
    // ------------------------------------------------------------------------------------------------------------------------------------------

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        KeyboardUtil.hideKeyboard(activity);
        // Returning false leaves the touch unconsumed, so after the keyboard hides the list still
        // scrolls and rows still receive clicks.
        return false
    }

    override fun performPrimaryAction() {

    }

    companion object {
        const val BOTTOM_BUTTON_ID = ""

        private const val ARG_PARCEL = "parcel"

        /**
         * The step is stored under the key "step" and the parcel under ARG_PARCEL, which getParcel
         * reads back.
         */
        fun newInstance(step: FlowStep, parcel: DataSearchContentParcel): DataSearchFlowFragment = DataSearchFlowFragment().also {
            Bundle().apply {
                putParcelable("step", step)
                putParcelable(ARG_PARCEL, parcel)
            }.also { args ->
                it.arguments = args
            }
        }
    }
}
