/*
 * Base fragment that shows one question as a RecyclerView list. The first baseItemsCount rows
 * belong to the question itself, with row 0 as the title, and every later row maps to one of its
 * visible subquestions. Assigning question runs didSetQuestion, which sets baseItemsCount, and
 * subclasses fill rows by overriding the bind and count hooks. notifyDataSetChanged refreshes the
 * list; when the row count has changed it registers a one-shot layout listener. After the next
 * layout, that listener waits 400 ms and asks the first visible Keyboardable row to show the
 * keyboard, but only while the fragment is still resumed.
 */
package se.caldevio.android.kotlin.survey.question.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.R
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.SubQuestion
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.TextSubQuestion
import se.caldevio.android.kotlin.survey.question.ui.viewholder.ContextableConsentQuestionViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.PickerViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionBinaryViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionInfoViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionOptionViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionSubTextInputViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTextInputViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter

abstract class QuestionFragment : BaseFragment(), QuestionHolder, View.OnLayoutChangeListener {

    /**
     * The setter stores the value before calling didSetQuestion, so baseItemsCount is recomputed
     * on every assignment, including the null set in onDetach.
     */
    override var question: Question? = null
        set(question) {
            field = question
            didSetQuestion()
        }
    /**
     * Count of rows ahead of the subquestions. It is 0 until a question is assigned, after which
     * the base didSetQuestion makes it 2.
     */
    open var baseItemsCount = 0

    /**
     * Implemented by the parent fragment. onViewCreated calls getQuestion with the default null
     * id.
     */
    interface Interaction {
        fun getQuestion(id: String? = null): Question?
        fun handleFlexNavigation(flexNavigation: FlexNavigation?)
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing itself first makes each registration trigger at most one keyboard search, even
        // though layouts keep happening.
        recyclerView?.removeOnLayoutChangeListener(this)
        findPossibleKeyboardFocus()
    }

    interface Keyboardable {
        fun showKeyboard()
    }

    companion object {
        const val ARG_ID = "id"
    }

    public override val layout = R.layout.fragment_question

    // Set while resumed; the delayed keyboard focus only applies then
    private var active = false

    override fun onResume() {
        super.onResume()
        // active is set before the refresh, so a delayed keyboard search queued by this refresh
        // can still show the keyboard.
        active = true
        notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    private var adapter: Adapter? = null
    internal var recyclerView: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(layout, container, false)
        adapter = Adapter()
        recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView?.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The question comes from the parent only if the parent implements Interaction; otherwise
        // it is set to null.
        question = (parentFragment as? Interaction)?.getQuestion()

    }

    override fun onDetach() {
        super.onDetach()
        question = null
    }

    open fun didSetQuestion() {
        // Base layout: a title row plus one row for the question's own view type.
        baseItemsCount = 2
    }

    inner class Adapter : StableIdAdapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Unlisted view types, including 0, fall through to the title holder.
            return when (viewType) {
                11 -> {
                    QuestionBinaryViewHolder.create(parent)
                }

                12 -> {
                    QuestionTextInputViewHolder.create(parent)
                }

                13 -> {
                    QuestionSubTextInputViewHolder.create(parent)
                }

                14 -> {
                    QuestionInfoViewHolder.create(parent)
                }

                15 -> {
                    QuestionOptionViewHolder.create(parent)
                }

                19 -> {
                    PickerViewHolder.create(parent)
                }

                200 -> {
                    ContextableConsentQuestionViewHolder.create(parent)
                }

                else -> {
                    QuestionTitleViewHolder.create(parent)
                }
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            this@QuestionFragment.bind(viewHolder, position)
        }

        override fun getItemViewType(position: Int) =
            if (question == null) 0 else this@QuestionFragment.getItemViewType(position)

        override fun getItemCount() = this@QuestionFragment.getItemCount()

        /**
         * Each id is the owning question's or subquestion's id joined to the position. For
         * example, with baseItemsCount 2, position 3 yields the id of visible subquestion 1
         * followed by "-3".
         */
        override fun getStringId(position: Int) = if (position > baseItemsCount - 1) {
            "${subQuestion(position)?.id}-$position"
        } else {
            "${question?.id}-$position"
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun bind(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Subquestion rows are bound only when the holder is a QuestionSubTextInputViewHolder; any
        // other holder type is left as created.
        if (position > baseItemsCount - 1) {
            val subQuestion = subQuestion(position)
            when (viewHolder) {
                is QuestionSubTextInputViewHolder -> bindSubTextInput(viewHolder, subQuestion)
            }
        } else {
            when (viewHolder) {
                is QuestionTitleViewHolder -> bindTitle(viewHolder)
                is QuestionTextInputViewHolder -> bindTextInput(viewHolder)
                is QuestionBinaryViewHolder -> bindBinary(viewHolder)
                is QuestionInfoViewHolder -> bindInfo(viewHolder, position)
                is QuestionOptionViewHolder -> bindOption(viewHolder, position)
                is PickerViewHolder -> bindPicker(viewHolder, position)
                is ContextableConsentQuestionViewHolder -> bindContextableConsent(
                    viewHolder,
                    position
                )
            }
        }
    }

    open fun bindBinary(holder: QuestionBinaryViewHolder) {}
    open fun bindTextInput(holder: QuestionTextInputViewHolder) {}
    open fun bindTitle(holder: QuestionTitleViewHolder) {
        holder.setup(null)
    }

    open fun bindSubTextInput(
        holder: QuestionSubTextInputViewHolder,
        subQuestion: SubQuestion?
    ) {
        // Falls back to TEXT style when the subquestion is not a TextSubQuestion.
        val style =
            (subQuestion as? TextSubQuestion)?.style ?: TextQuestion.Style.TEXT
        // The subquestion is passed as the holder's listener, so a non-null subquestion must
        // implement QuestionSubTextInputViewHolder.Listener.
        holder.setup(
            subQuestion?.label,
            subQuestion?.answer,
            style,
            subQuestion as QuestionSubTextInputViewHolder.Listener?
        )
    }

    open fun bindInfo(holder: QuestionInfoViewHolder, position: Int) {}
    open fun bindOption(holder: QuestionOptionViewHolder, position: Int) {}
    open fun bindPicker(holder: PickerViewHolder, position: Int) {}
    open fun bindContextableConsent(
        holder: ContextableConsentQuestionViewHolder,
        position: Int
    ) {
    }

    /**
     * Row count seen at the previous refresh, used to detect growth or shrinkage.
     */
    private var previousItemCount = 0

    @Suppress("MemberVisibilityCanBePrivate")
    open fun notifyDataSetChanged() {
        adapter?.apply {
            notifyDataSetChanged()

            // Only a change in count, for example from 2 to 4 rows when subquestions appear,
            // schedules a new keyboard search.
            if (previousItemCount != itemCount) {
                recyclerView?.addOnLayoutChangeListener(this@QuestionFragment)
                previousItemCount = itemCount
            }
        }
    }

    /**
     * Position 0 maps to 0 (title), positions from 1 to baseItemsCount minus 1 use the question's
     * viewType, and later positions use the subquestion's. A missing question or subquestion gives
     * 0.
     */
    protected open fun getItemViewType(position: Int) = question?.let {
        when {
            position == 0 -> 0
            position < baseItemsCount -> it.viewType
            else -> subQuestion(position)?.viewType
        }
    } ?: 0

    /**
     * Converts a list position to an index into the visible subquestions. For example, with
     * baseItemsCount 2, position 4 reads index 2.
     */
    fun subQuestion(globalPosition: Int) =
        question?.visibleSubQuestions()?.get(globalPosition - baseItemsCount)

    open fun getItemCount() = question?.let {
        baseItemsCount + it.visibleSubQuestions().size
    } ?: 0

    private fun findPossibleKeyboardFocus() {
        // active is checked when the delayed task runs, not when it is posted, so pausing within
        // the 400 ms cancels the keyboard.
        recyclerView?.postDelayed({
            if (active) {
                findKeyboardable()?.showKeyboard()
            }
        }, 400)
    }

    /**
     * Scans from the first partly visible row to the last completely visible row and returns the
     * first holder that is Keyboardable. Returns null when no such holder exists or the layout
     * manager is not linear.
     */
    private fun findKeyboardable(): Keyboardable? {
        recyclerView?.apply {
            val layoutManager =
                (layoutManager as? LinearLayoutManager) ?: return null
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
            // Skips the scan when no row is completely visible, because the last position is then
            // lower than the first.
            if (firstPosition <= lastPosition) {
                for (i in firstPosition..lastPosition) {
                    val viewHolder = findViewHolderForLayoutPosition(i)
                    if (viewHolder is Keyboardable) {
                        return viewHolder
                    }
                }
            }
        }
        return null
    }
}
