/*
 * Shows a user-details form as a vertical RecyclerView list: row 0 holds the form's title and
 * subtitle, and each later row shows one form field, with its view type chosen from the field's
 * type. Edits made in the view holders come back through the listener callbacks, which write into
 * the field found at the sender's adapter position, so the form object is changed in place.
 * Assigning form redraws the whole list, and radio selections go through form.select before a full
 * redraw. The form arrives as a Parcelable argument set by newInstance and is read in onCreate.
 */
package se.caldevio.android.kotlin.userdetails.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import se.caldevio.android.R
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTextInputViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder
import se.caldevio.android.kotlin.userdetails.model.FieldType
import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm
import se.caldevio.android.kotlin.userdetails.model.UserDetailsFormField
import se.caldevio.android.kotlin.userdetails.model.UserDetailsFormFieldDate
import se.caldevio.android.kotlin.userdetails.ui.viewholder.CheckBoxViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.DateViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.LinkLabelViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.ParagraphViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.RadioMultiViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.RadioViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.SelectViewHolder
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter

class UserDetailsInputFragment : Fragment(),
    QuestionTextInputViewHolder.Listener,
    CheckBoxViewHolder.Listener,
    DateViewHolder.Listener,
    SelectViewHolder.Listener,
    RadioViewHolder.Listener {

    /**
     * Any assignment, including null, redraws the list. A null form gives zero rows.
     */
    var form: UserDetailsForm? = null
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    private val adapter = Adapter()

    /**
     * Assigned only in onCreateView, so reading it before the view exists throws.
     */
    lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The layout's root view must be a RecyclerView, or this cast throws.
        val view = inflater.inflate(R.layout.fragment_user_details_input, container,
                false) as RecyclerView

        view.layoutManager = LinearLayoutManager(inflater.context)
        view.adapter = adapter

        recyclerView = view

        return view
    }

    override fun onDestroyView() {
        // The adapter belongs to the retained fragment and outlives the view, so detaching it
        // unregisters the destroyed RecyclerView from the adapter.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the form written by newInstance. Missing arguments leave form null and the list
        // empty.
        form = arguments?.getParcelable(FORM)

        // Keeps this instance, and with it the edited form, across configuration changes.
        retainInstance = true
    }

    inner class Adapter : StableIdAdapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            TYPE_TEXT_INPUT -> QuestionTextInputViewHolder.create(parent)
            TYPE_PARAGRAPH -> ParagraphViewHolder.create(parent)
            TYPE_LINK_LABEL -> LinkLabelViewHolder.create(parent)
            TYPE_CHECKBOX -> CheckBoxViewHolder.create(parent)
            TYPE_DATE -> DateViewHolder.create(parent, this@UserDetailsInputFragment)
            TYPE_SELECT -> SelectViewHolder.create(parent, this@UserDetailsInputFragment)
            TYPE_RADIO -> RadioViewHolder.create(parent, this@UserDetailsInputFragment)
            TYPE_RADIO_MULTI -> RadioMultiViewHolder.create(parent, this@UserDetailsInputFragment)
            else -> QuestionTitleViewHolder.create(parent)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            bind(viewHolder, position)
        }

        override fun getItemViewType(position: Int): Int {
            // Row 0 is always the title, whatever the form holds.
            if (position == 0) return TYPE_TITLE

            // A null type and any type not listed here, such as PHONE, EMAIL or PASSWORD, become a
            // text input, whose keyboard style is picked later by style().
            return when (field(position)?.type) {
                FieldType.CHECKBOX -> TYPE_CHECKBOX
                FieldType.DATE -> TYPE_DATE
                FieldType.SELECT -> TYPE_SELECT
                FieldType.RADIO -> TYPE_RADIO
                FieldType.RADIO_MULTI -> TYPE_RADIO_MULTI
                FieldType.LINK_LABEL -> TYPE_LINK_LABEL
                FieldType.PARAGRAPH -> TYPE_PARAGRAPH
                else -> TYPE_TEXT_INPUT
            }
        }

        /**
         * Adds one row for the title. A form with 3 fields gives 4 rows, and positions 1 to 3 map
         * to fields 0 to 2.
         */
        override fun getItemCount(): Int = form?.let { it.fields.count() + 1 } ?: 0

        /**
         * The id depends only on position, for example "$3" for position 3, so the same row always
         * keeps the same id.
         */
        override fun getStringId(position: Int) = "$$position"
    }

    /**
     * Dispatches on the holder's class, and each branch returns after setup. The title check comes
     * first because field is null at position 0.
     */
    fun bind(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val field = field(position)

        if (viewHolder is QuestionTitleViewHolder) {
            val questionTitle = form?.let {
                // The attributed title wins over the plain title when both are present.
                it.attributedTitle ?: it.title
            }
            val questionSubtitle = form?.let {
                it.attributedSubtitle ?: it.subtitle
            }
            viewHolder.setup(questionTitle, questionSubtitle)
            return
        }

        if (viewHolder is CheckBoxViewHolder) {
            // The checkbox value is the text that onCheckboxChanged stores, "true" or "false".
            viewHolder.setup(checked = field?.value,
                    label = field?.placeholder,
                    textLink = field?.linkPlaceholder,
                    linkUrl = field?.linkUrl,
                    listener = this)
            return
        }

        if (viewHolder is QuestionTextInputViewHolder) {
            viewHolder.setup(field?.value,
                    field?.placeholder,
                    style(field),
                    field?.editable,
                    this,
                    null,
                    field?.pattern,
                    field?.type)
            return
        }

        if (viewHolder is DateViewHolder) {
            // A field that is not a UserDetailsFormFieldDate gives a null date.
            viewHolder.setup((field as? UserDetailsFormFieldDate)?.getDate(), field?.placeholder)
            return
        }

        if (viewHolder is SelectViewHolder) {
            viewHolder.setup(text = field?.value,
                    hint = field?.placeholder,
                    options = field?.selectorOption,
                    displayOptions = field?.selectorDisplayOption)
            return
        }

        if (viewHolder is RadioViewHolder) {
            viewHolder.setup(field)
            return
        }

        if (viewHolder is LinkLabelViewHolder) {
            viewHolder.setup(label = field?.placeholder,
                    linkUrl = field?.linkUrl,
                    textLink = field?.linkPlaceholder)
            return
        }
        if (viewHolder is ParagraphViewHolder) {
            // An absent value shows as an empty paragraph.
            viewHolder.setup(text = field?.value ?: "")
        }

    }

    /**
     * Only PHONE, EMAIL and PASSWORD get their own keyboard style. Everything else, including a
     * null field, uses TEXT.
     */
    private fun style(field: UserDetailsFormField?) = when (field?.type) {
        FieldType.PHONE -> TextQuestion.Style.PHONE
        FieldType.EMAIL -> TextQuestion.Style.EMAIL
        FieldType.PASSWORD -> TextQuestion.Style.PASSWORD
        else -> TextQuestion.Style.TEXT
    }

    // Position 0 is the title row, so fields start at position 1
    private fun field(globalPosition: Int) =
            if (globalPosition > 0) form?.fields?.get(globalPosition - 1) else null

    // QuestionTextInputViewHolder.Listener

    override fun onTextChanged(sender: QuestionTextInputViewHolder, text: String) {
        // A holder that is no longer bound reports RecyclerView.NO_POSITION (-1), and field()
        // returns null for any position of 0 or less, so such an edit is dropped.
        field(sender.adapterPosition)?.value = text
    }

    // CheckBoxViewHolder.Listener

    override fun onCheckboxChanged(sender: CheckBoxViewHolder, isChecked: Boolean) {
        // Booleans are stored as the strings "true" or "false" in the field's value.
        field(sender.adapterPosition)?.value = isChecked.toString()
    }

    // DateViewHolder.Listener

    override fun onSelectedDate(sender: DateViewHolder, date: Date?) {
        // If the field at this position is not a date field, the selected date is ignored.
        val field = field(sender.adapterPosition) as? UserDetailsFormFieldDate
        field?.setDate(date)
    }

    // SelectViewHolder.Listener

    override fun onSelectedOption(sender: SelectViewHolder, option: String?) {
        field(sender.adapterPosition)?.value = option
    }

    // RadioViewHolder.Listener

    override fun onSelectedField(sender: RadioViewHolder, field: UserDetailsFormField) {
        // form.select decides the new selection state. The full redraw then rebinds every row so
        // each holder shows that state.
        form?.select(field)
        adapter.notifyDataSetChanged()
    }

    companion object {

        const val FORM = "form"

        /**
         * The form is put in the arguments Bundle so it is still there if the system recreates the
         * fragment.
         */
        fun newInstance(form: UserDetailsForm?) = UserDetailsInputFragment().apply {
            arguments = Bundle().apply {
                putParcelable(FORM, form)
            }
        }

        /**
         * These values only need to differ from one another. TYPE_TITLE is handled by the fallback
         * branch in onCreateViewHolder.
         */
        private const val TYPE_TITLE = 0
        private const val TYPE_TEXT_INPUT = 12
        private const val TYPE_CHECKBOX = 60
        private const val TYPE_DATE = 61
        private const val TYPE_SELECT = 62
        private const val TYPE_RADIO = 63
        private const val TYPE_RADIO_MULTI = 64
        private const val TYPE_LINK_LABEL = 76
        private const val TYPE_PARAGRAPH = 77
    }
}
