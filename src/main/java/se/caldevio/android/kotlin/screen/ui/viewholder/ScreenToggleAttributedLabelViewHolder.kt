/*
 * Binds a ToggleAttributedLabelPart to one RecyclerView row made of a label and a switch. create
 * inflates the row, and setup then runs in order: it stores the part's action and listener, styles
 * the row, configures the switch and sets the label's attributed text. When the user flips the
 * switch, onCheckedChanged sends the stored action to the listener as an ActionEvent. Until setup
 * has run, action and listener are null, so flipping the switch does nothing.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.ToggleAttributedLabelPart
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.DpUtil

class ScreenToggleAttributedLabelViewHolder private constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        ScreenActionViewHolder,
        CompoundButton.OnCheckedChangeListener {

    companion object {
        const val VIEW_TYPE = 82

        fun create(parent: ViewGroup): ScreenToggleAttributedLabelViewHolder {
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.view_holder_screen_toggle_attributed_label, parent, false)
            return ScreenToggleAttributedLabelViewHolder(view)
        }
    }
    /**
     * This holds the action from the most recent setup call, so a recycled row always reports its
     * current part's action.
     */
    private var action: Action? = null

    override var actionListener: ScreenActionViewHolder.Listener? = null

    fun setup(part: ToggleAttributedLabelPart, actionListener: ScreenActionViewHolder.Listener?) {
        this.action = part.action
        this.actionListener = actionListener
        setupView(part)
        setupToggle(part)
        val labelView = itemView.findViewById<TextView>(R.id.label)
        labelView.setXMLAttributedText(part.label)
    }

    private fun setupView(part: ToggleAttributedLabelPart) {
        // A null bgColor falls back to the transparent color resource.
        val backgroundColor = part.bgColor ?: itemView.context.resources.getColor(R.color.transparent)

        val params = itemView.layoutParams
        // The row height is set to exactly part.minHeight, converted from dp to pixels.
        params.height = DpUtil.pxFromDp(itemView.context, part.minHeight)

        // The same color is used for the content and the mask, so the ripple stays inside the
        // row's bounds over the solid background.
        val rippleDrawable = RippleDrawable(
                ColorStateList.valueOf(part.rippleColor),
                ColorDrawable(backgroundColor),
                ColorDrawable(backgroundColor)
        )
        itemView.background = rippleDrawable

        val start = DpUtil.pxFromDp(itemView.context, part.leadingMargin)
        val top = DpUtil.pxFromDp(itemView.context, part.topMargin)
        val end = DpUtil.pxFromDp(itemView.context, part.trailingMargin)
        val bottom = DpUtil.pxFromDp(itemView.context, part.bottomMargin)
        // The margins are applied as padding, so the ripple background still fills the whole row.
        itemView.setPadding(start, top, end, bottom)
    }

    private fun setupToggle(part: ToggleAttributedLabelPart) {
        // The listener is removed before isChecked is set, so restoring a recycled row's state
        // does not fire onCheckedChanged. It is attached again after the switch is configured.
        itemView.findViewById<SwitchCompat>(R.id.toggle).setOnCheckedChangeListener(null)
        itemView.findViewById<SwitchCompat>(R.id.toggle).isChecked = part.isActive
        itemView.findViewById<SwitchCompat>(R.id.toggle).setSwitchMinWidth(
                DpUtil.pxFromDp(itemView.context, part.toggleWidth)
        )
        itemView.findViewById<SwitchCompat>(R.id.toggle).setOnCheckedChangeListener(this)

        // The thumb tint is replaced only when both colors are given. Otherwise the switch keeps
        // its current thumb tint.
        if (part.thumbColorRegular != null && part.thumbColorActive != null) {
            itemView.findViewById<SwitchCompat>(R.id.toggle).thumbTintList =
                    Colors.createCheckedStateList(
                            part.thumbColorRegular, part.thumbColorActive
                    )
        }

        itemView.findViewById<SwitchCompat>(R.id.toggle).trackTintList =
                Colors.createCheckedStateList(
                        part.trackColorRegular, part.trackColorActive
                )
    }

    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        // Copying the mutable property to a local value lets the null check smart-cast it.
        val action = this.action
        if (action != null) {
            actionListener?.onAction(ActionEvent(view, action.toScreenAction()))
        }
    }

}
