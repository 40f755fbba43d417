/*
 * A RecyclerView holder for a two-choice question. Each button's tag holds its Option, and the
 * selected answer is shown by the buttons' selected state. setup stores the listener, tags and
 * styles both buttons, and marks the current answer. A click reads the Option from the tapped
 * button's tag, reports it to the listener and then restyles both buttons. setAnswer matches the
 * answer to a button by comparing it with the tags.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColorStateList
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.survey.question.model.Option

class QuestionBinaryViewHolder private constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView), KoinComponent, View.OnClickListener {

    /***********************************************************************************************
     *** OBSERVER
     **********************************************************************************************/

    interface Listener {
        fun onAnswer(answer: Option)
    }

    /**
     * Replaced on every setup, so clicks reach the listener of the latest binding.
     */
    private var listener: Listener? = null


    /***********************************************************************************************
     *** VARIABLES
     **********************************************************************************************/

    private val appFont: AppFont by inject()
    private val dynamicColorStateList: DynamicColorStateList by inject()
    private val dynamicDrawable: DynamicDrawable by inject()

    /**
     * The hard cast fails while the holder is built if the layout lacks a Button with this id.
     */
    private val leftButton: Button = itemView.findViewById<View>(R.id.leftButton) as Button
    private val rightButton: Button = itemView.findViewById<View>(R.id.rightButton) as Button


    /***********************************************************************************************
     *** COMPANION
     **********************************************************************************************/

    companion object {
        /**
         * The adapter uses this to pick this holder for binary questions.
         */
        const val VIEW_TYPE = 11

        fun create(parent: ViewGroup): QuestionBinaryViewHolder {
            // attachToParent is false because RecyclerView adds the item view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_question_binary, parent, false)
            return QuestionBinaryViewHolder(view)
        }
    }


    /***********************************************************************************************
     *** INIT
     **********************************************************************************************/

    init {
        // Clicks are wired once here, while setup only changes tags and styling, so a recycled
        // holder keeps working.
        leftButton.setOnClickListener(this)
        rightButton.setOnClickListener(this)
    }


    /***********************************************************************************************
     *** PUBLIC
     **********************************************************************************************/

    fun setup(answer: Option?, left: Option?, right: Option?, listener: Listener) {
        this.listener = listener

        // The tag is what onClick reports and what setAnswer compares against, so it must be set
        // before setAnswer runs below.
        leftButton.tag = left
        leftButton.text = left?.title
        leftButton.typeface = appFont.bold
        leftButton.background = dynamicDrawable.screenInputBinaryButtonBg()
        leftButton.setTextColor(dynamicColorStateList.binaryButtonText)

        rightButton.tag = right
        rightButton.text = right?.title
        rightButton.typeface = appFont.bold
        rightButton.background = dynamicDrawable.screenInputBinaryButtonBg()
        rightButton.setTextColor(dynamicColorStateList.binaryButtonText)

        // The selected state is applied last, after both tags hold this binding's options.
        setAnswer(answer)
    }


    /***********************************************************************************************
     *** ON CLICK LISTENER
     **********************************************************************************************/

    override fun onClick(v: View) {
        (v.tag as? Option)?.let {
            // A button whose tag is null or not an Option does nothing. The listener is told
            // before the buttons are restyled.
            listener?.onAnswer(it)
            setAnswer(it)
        }
    }


    /***********************************************************************************************
     *** PRIVATE
     **********************************************************************************************/

    private fun setAnswer(answer: Option?) {
        // `when` compares the answer to each tag with equals. An answer equal to neither tag
        // matches no branch and leaves both buttons as they were. If both tags are equal, the left
        // branch wins.
        when (answer) {
            null -> {
                updateButtonStyle(
                    leftButton,
                    isSelected = false
                )
                updateButtonStyle(
                    rightButton,
                    isSelected = false
                )
            }
            // If the left option is null and the answer is null, the null branch above takes it
            // first.
            leftButton.tag -> {
                updateButtonStyle(
                    leftButton,
                    isSelected = true
                )
                updateButtonStyle(
                    rightButton,
                    isSelected = false
                )
            }
            rightButton.tag -> {
                updateButtonStyle(
                    leftButton,
                    isSelected = false
                )
                updateButtonStyle(
                    rightButton,
                    isSelected = true
                )
            }
        }
    }

    private fun updateButtonStyle(button: Button, isSelected: Boolean) {
        // Only the selected flag changes; the look follows from the state-list text color and the
        // background set in setup.
        button.isSelected = isSelected
    }
}
