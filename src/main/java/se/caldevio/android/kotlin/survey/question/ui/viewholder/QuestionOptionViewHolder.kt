/*
 * Renders one selectable answer option in a RecyclerView as a radio-style or checkbox-style row.
 * create inflates the binding, and setup, called on each bind, sets the text, selection colours
 * and icon, installs an accessibility delegate and stores the option in the row's tag along with
 * the listener. A tap reaches onClick, which reads the option back from the tag and hands it to
 * the listener, so setup must run before the row can report a selection.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.databinding.ViewHolderQuestionOptionBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.internal.DrawableUtil
import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.image.ImageUtil

class QuestionOptionViewHolder private constructor(
    val binding: ViewHolderQuestionOptionBinding
) : RecyclerView.ViewHolder(binding.root),
    KoinComponent, View.OnClickListener {
    /**
     * Implemented by the owner of the list to learn which option the user tapped.
     */
    interface Listener {
        fun onSelected(option: Option)
    }

    private val textView: TextView = binding.textView
    private var listener: Listener? = null
    private val circle: View = binding.circle
    private val divider: View = binding.divider
    private val appFont: AppFont by inject()
    private val drawableUtil: DrawableUtil by inject()
    private val iconImageView: ImageView = binding.iconImageView
    private val linearLayoutVertical: LinearLayout = binding.linearLayoutVertical

    internal val language: Language by inject()

    /**
     * singleChoice picks circle icons, otherwise square icons, for both the selected and the
     * unselected state.
     */
    private fun selectedResource(singleChoice: Boolean): Int {
        return if (singleChoice)
            R.drawable.check_circle_green
        else
            R.drawable.check_square_green
    }

    private fun notSelectedResource(singleChoice: Boolean): Int {
        return if (singleChoice)
            R.drawable.check_circle_empty
        else
            R.drawable.check_square_empty
    }

    init {
        textView.typeface = appFont.regular
    }

    fun setup(
        option: Option,
        selected: Boolean,
        singleChoice: Boolean,
        showDivider: Boolean,
        listener: Listener,
        contentDescription: String?,
        index: Int,
        numberOfItems: Int
    ) {
        textView.text = option.title
        itemView.setOnClickListener(this)

        ViewCompat.setAccessibilityDelegate(
            itemView,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Reporting the row as a checkable RadioButton lets a screen reader announce
                    // it as a choice with its checked state, whether or not the list is single
                    // choice.
                    info.className = RadioButton::class.java.getName()
                    info.isChecked = selected
                    info.isCheckable = true
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)

                    // Fills the localized template's [x] and [y] placeholders; for index 2 of 5
                    // items they become "2" and "5", so index is used exactly as passed, with no
                    // offset added.
                    val accessibility = language.getString("input.radio.x_of_y")
                        .replace("[x]", index.toString())
                        .replace("[y]", numberOfItems.toString())
                    // Announced in this order: question label, option title, then the position
                    // text.
                    info.contentDescription = "$contentDescription, ${option.title}, $accessibility"
                }
            }
        )

        // Selected rows take the primary brand colour for the text and a tinted check layer;
        // unselected rows go back to the headline colour and an untinted empty icon, which matters
        // because holders are recycled.
        if (selected) {
            textView.setTextColor(ColorReference.primary)
            circle.background = drawableUtil.getAndTintLayer(
                selectedResource(singleChoice),
                R.id.check_background,
                ColorReference.primary
            )
        } else {
            textView.setTextColor(textView.resources.getColor(R.color.headline))
            circle.setBackgroundResource(notSelectedResource(singleChoice))
        }

        // The icon is hidden first and shown again only when setImageWithFallback returns true, so
        // a recycled row does not keep a previous option's icon visible.
        iconImageView.visibility = View.GONE
        if (ImageUtil.setImageWithFallback(
                iconImageView.context,
                iconImageView,
                iconImageView.layoutParams.width,
                iconImageView.layoutParams.height,
                option.imageName,
                option.imageUrl,
                R.drawable.icon_empty
            )
        ) {
            iconImageView.visibility = View.VISIBLE
            val param = iconImageView.layoutParams as LinearLayout.LayoutParams
            // Keeps the text column at least as tall as the icon plus its vertical margins; for
            // example, a 40px icon with 8px top and bottom margins gives a minimum height of 56.
            linearLayoutVertical.minimumHeight = param.height + param.topMargin + param.bottomMargin
        }

        divider.visibility = if (showDivider) View.VISIBLE else View.GONE
        // onClick reads this tag, so it has to be set to the current option on every bind.
        itemView.tag = option
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // A missing or non-Option tag is ignored, and so is a click that arrives before any
        // listener has been set.
        val option = v?.tag as? Option
        option?.let {
            this.listener?.onSelected(it)
        }
    }

    companion object {
        const val VIEW_TYPE = 15

        fun create(parent: ViewGroup): QuestionOptionViewHolder {
            val binding = ViewHolderQuestionOptionBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)

            return QuestionOptionViewHolder(
                binding
            )
        }
    }
}
