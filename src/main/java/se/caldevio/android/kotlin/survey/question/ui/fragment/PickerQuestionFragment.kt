/*
 * Shows a picker question and lets the user choose a value for each picker set from a dialog. When
 * a picker row asks to select a set, onSelectPickerSet lists the set's value titles, highlighting
 * the value whose id equals the set's default. Tapping an entry toggles that label on the
 * question, rebinds the same row so it shows the new choice, and closes the dialog.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import se.caldevio.android.kotlin.screen.ui.adapter.TitleAdapter
import se.caldevio.android.kotlin.survey.question.model.PickerQuestion
import se.caldevio.android.kotlin.survey.question.model.PickerSet
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.PickerViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder
import se.caldevio.android.kotlin.view.DialogTitleView

class PickerQuestionFragment : QuestionFragment(), PickerViewHolder.Listener {

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        val pickerQuestion = question as PickerQuestion?
        holder.setup(pickerQuestion?.label, pickerQuestion?.description)
    }

    override fun bindPicker(holder: PickerViewHolder, position: Int) {
        setup(holder)
    }

    private fun setup(holder: PickerViewHolder) {
        // Leaves the holder unbound when the question is not a PickerQuestion.
        val pickerQuestion = question as? PickerQuestion ?: return
        holder.setup(pickerQuestion, this)
    }

    override fun onSelectPickerSet(sender: PickerViewHolder, pickerSet: PickerSet) {
        val items = pickerSet.values

        val itemLabels: List<String> = pickerSet.values.map { it.title }
        // Example: titles A, B, C with defaultValue equal to B's id gives index 1; no match gives
        // -1.
        val selectedIndex = items.indexOfFirst {
            pickerSet.defaultValue == it.id
        }

        val ctx = context ?: return
        val dialogAdapter = TitleAdapter(ctx, itemLabels, selectedIndex)
        val listView = ListView(activity)
        val customTitle = DialogTitleView(ctx)
        customTitle.setup(pickerSet.title)

        val dialog = AlertDialog.Builder(ctx)
            .setCustomTitle(customTitle)
            .setView(listView)
            .create()

        // The question is updated with the tapped label rather than the value id, then only the
        // sending row is rebound.
        listView.setOnItemClickListener { _, _, position, _ ->
            val selectedOption = itemLabels[position]
            val pickerQuestion = question as? PickerQuestion
            pickerQuestion?.toggle(pickerSet, selectedOption)
            setup(sender)
            dialog.dismiss()
        }

        listView.adapter = dialogAdapter
        listView.divider = null
        // With no matching default, the list starts at the top with nothing preselected.
        if (selectedIndex > -1) {
            listView.setSelection(selectedIndex)
        }
        dialog.show()

        // The window size is set after show(). Example: a 2000 px tall screen gives a 1320 px
        // dialog with width wrapping its content.
        val height = (resources.displayMetrics.heightPixels * 0.66).toInt()
        dialog.window?.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, height)
    }

    companion object {
        fun newInstance(): QuestionFragment = PickerQuestionFragment()
    }
}
