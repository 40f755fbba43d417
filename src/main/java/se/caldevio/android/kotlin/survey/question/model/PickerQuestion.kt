package se.caldevio.android.kotlin.survey.question.model

import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.survey.question.ui.fragment.PickerQuestionFragment

/**
 * A question answered with one value from each of its picker sets, shown side by side (the first
 * two split by centerSplit, e.g. "-", when it is set).
 */
open class PickerQuestion(
    override val id: String,
    override val label: String?,
    val description: String?,
    val options: List<PickerSet>,
    val centerSplit: String?
) : Question(), SymptomFormQuestion {

    override val type = "picker"
    override val viewType = 19
    override val trackingPath: String = id

    var answeredAt: Long? = null

    override val value: String?
        get() = options.mapNotNull { it.defaultPickerValue?.title }.joinToString(centerSplit ?: " ")

    /**
     * Chooses, in the given set, the value with the given title.
     */
    fun toggle(pickerSet: PickerSet, title: String) {
        val value = pickerSet.values.find { it.title == title } ?: return
        pickerSet.defaultValue = value.id
        answeredAt = System.currentTimeMillis()
        listener?.onUpdate(this)
    }

    /**
     * Done when every set has a value.
     */
    override fun done(): Boolean = options.all { it.defaultPickerValue != null }

    override fun newInstance(): Fragment = PickerQuestionFragment.newInstance()
}
