/*
 * Builds the icon alert's whole view in code from IconDialogData and shows it through
 * BaseActionDialog, which keeps the Args in the instance and routes the chosen action to the
 * parent. show only stores the args and picks the fragment manager. onCreateDialog then reads them
 * and stacks the image, title, message and a row or column of buttons inside a ScrollView. Each
 * button hands its item's action to onActionChosen, which dismisses before calling the parent.
 */
package se.caldevio.android.kotlin.dialog.icondialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import se.caldevio.android.kotlin.dialog.BaseActionDialog
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.load
import se.caldevio.android.kotlin.screen.model.IconDialogData
import se.caldevio.android.kotlin.screen.model.IconDialogData.Item.AlertActionItemStyle
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The dialog of an icon_alert action: an image over a title and message, then one button per item,
 * stacked or side by side as the data's orientation says. Every item runs its action in the parent
 * and closes the dialog; the style only sets the look (normal: filled in the primary colour, link:
 * text in the primary colour, close and cancel: soft text).
 */
class IconDialogFragment : BaseActionDialog<IconDialogFragment.Companion.Args>() {

    companion object {
        private const val TAG = "IconDialogFragment"

        /**
         * @param resource the screen the action came from
         */
        data class Args(val resource: String?, val data: IconDialogData)

        fun show(activity: FragmentActivity?, parent: DialogParent, args: Args) {
            show(activity, parent, IconDialogFragment(), args, TAG)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // args is present on the normal path, because BaseActionDialog.onCreate turns showsDialog
        // off when it is null, so the dialog is not built then.
        val data = requireNotNull(args).data
        val context = requireContext()
        // Padding and spacing are given in dp and converted to pixels. The title, message and
        // button gaps below are all fractions of spacing.
        val padding = DpUtil.pxFromDp(context, 24)
        val spacing = DpUtil.pxFromDp(context, 12)

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        // The image box is a fixed 72 dp square, whatever the size of the loaded image.
        content.addView(ImageView(context).apply {
            adjustViewBounds = true
            load(data.image)
        }, LinearLayout.LayoutParams(DpUtil.pxFromDp(context, 72), DpUtil.pxFromDp(context, 72)))
        content.addView(TextView(context).apply {
            text = data.title
            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(ColorReference.textHeadline)
            // The title gets a full spacing above it and half a spacing below; the message then
            // leaves a full spacing before the buttons.
            setPadding(0, spacing, 0, spacing / 2)
        })
        content.addView(TextView(context).apply {
            text = data.message
            gravity = Gravity.CENTER
            setTextColor(ColorReference.text)
            setPadding(0, 0, 0, spacing)
        })

        // Anything but HORIZONTAL, including a missing orientation, stacks the buttons vertically.
        val horizontal = data.orientation == IconDialogData.AlertActionOrientation.HORIZONTAL
        val buttons = LinearLayout(context).apply {
            orientation = if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        }
        data.items.forEach { item ->
            val button = Button(context).apply {
                text = item.title
                isAllCaps = false
                // An item with no style looks like close and cancel. The style changes only
                // colors, never what a click does.
                when (item.style) {
                    AlertActionItemStyle.NORMAL -> {
                        setBackgroundColor(ColorReference.primary)
                        setTextColor(ColorReference.textInverse)
                    }
                    AlertActionItemStyle.LINK -> {
                        setBackgroundColor(ColorReference.transparent)
                        setTextColor(ColorReference.primary)
                    }
                    AlertActionItemStyle.CLOSE, AlertActionItemStyle.CANCEL, null -> {
                        setBackgroundColor(ColorReference.transparent)
                        setTextColor(ColorReference.textSoft)
                    }
                }
                // Every button, whatever its style, closes the dialog and forwards its item's
                // action through onActionChosen.
                setOnClickListener { onActionChosen(item.action) }
            }
            val params = if (horizontal) {
                // Width 0 with weight 1 shares the row equally, so three items each get a third of
                // the width left after margins.
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            } else {
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            // Each button gets a quarter spacing on every side, so the gaps of two neighbours add
            // up to half a spacing.
            params.setMargins(spacing / 4, spacing / 4, spacing / 4, spacing / 4)
            buttons.addView(button, params)
        }
        content.addView(buttons, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        // The ScrollView lets a long message or many stacked buttons scroll instead of being
        // clipped. The builder adds no title or buttons of its own.
        return AlertDialog.Builder(context)
            .setView(ScrollView(context).apply { addView(content) })
            .create()
    }
}
