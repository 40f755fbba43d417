/*
 * A RecyclerView holder that lays out one PickerView per option of a PickerQuestion in a row of
 * equal-width cells. setup clears the container, sets its weight sum to the option count and gives
 * each picker a weight of 1. A fixed-width spacer follows only the first picker. When the question
 * has a center split image, that image is loaded and the spacer is widened. A tap on any picker
 * comes back through onClick, and the tapped set is forwarded to the holder listener with this
 * holder as sender.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.R
import se.caldevio.android.databinding.ViewHolderQuestionPickerBinding
import se.caldevio.android.kotlin.survey.question.model.PickerQuestion
import se.caldevio.android.kotlin.survey.question.model.PickerSet
import se.caldevio.android.kotlin.survey.question.ui.view.PickerView
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.image.ImageUtil

class PickerViewHolder private constructor(
    val binding: ViewHolderQuestionPickerBinding
) : RecyclerView.ViewHolder(binding.root), PickerView.Listener {

    /***********************************************************************************************
     *** OBSERVER
     **********************************************************************************************/

    interface Listener {
        fun onSelectPickerSet(
            sender: PickerViewHolder,
            pickerSet: PickerSet
        )
    }

    private var listener: Listener? = null


    /***********************************************************************************************
     *** VARIABLES
     **********************************************************************************************/

    private val container = binding.container
    private val imageView = binding.imageView


    /***********************************************************************************************
     *** COMPANION
     **********************************************************************************************/

    companion object {
        /**
         * The adapter uses this to choose this holder for picker questions.
         */
        const val VIEW_TYPE = 19

        fun create(parent: ViewGroup): PickerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToParent is false because RecyclerView attaches the item view.
            return PickerViewHolder(ViewHolderQuestionPickerBinding.inflate(inflater, parent, false))
        }
    }


    /***********************************************************************************************
     *** PUBLIC
     **********************************************************************************************/

    fun setup(question: PickerQuestion, listener: Listener?) {
        this.listener = listener
        // Without this clear, a recycled holder would keep the pickers and spacers of its previous
        // question.
        container.removeAllViews()

        // For example, with 3 options the weight sum is 3 and each picker takes a third of the
        // width left after the spacer.
        container.weightSum = question.options.size.toFloat()
        // This resets any center split image left over from a previously bound question.
        imageView.setImageResource(R.drawable.none)

        question.options.forEachIndexed { index, pickerSet ->
            PickerView(itemView.context).also {
                it.listener = this
                it.setup(pickerSet)
                container.addView(it)
                // addView has already given the picker the container's LinearLayout params, so
                // they can be cast and weighted here.
                it.layoutParams = (it.layoutParams as LinearLayout.LayoutParams).also { p ->
                    p.weight = 1f
                }
                // Only the first picker is followed by a spacer (or the center split image)
                when {
                    // With a center split, the order is first picker, image, 48 dp spacer, then
                    // the rest of the pickers.
                    question.centerSplit != null && index == 0 -> {
                        ImageUtil.setImageWithFallback(
                            itemView.context,
                            imageView,
                            question.centerSplit,
                            null,
                            R.drawable.none
                        )
                        insertSpace(48)
                    }
                    // A single option gets no spacer; two or more get 16 dp after the first
                    // picker.
                    index == 0 && question.options.size > 1 -> {
                        insertSpace(16)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun insertSpace(dp: Int) {
        val v = View(itemView.context)
        container.addView(v)
        // The spacer's params exist only after addView, so its width is set afterwards. It has no
        // weight, so its width comes off the space the pickers share.
        v.layoutParams.width = DpUtil.pxFromDp(itemView.context, dp)
    }


    /***********************************************************************************************
     *** PICKER VIEW LISTENER
     **********************************************************************************************/

    override fun onClick(sender: PickerView, pickerSet: PickerSet?) {
        // A picker tapped before setup sends a null set, and that tap is dropped here.
        pickerSet?.run {
            listener?.onSelectPickerSet(this@PickerViewHolder, this)
        }
    }
}
