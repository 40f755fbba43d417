package se.caldevio.android.kotlin.countrypicker.ui.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A selectable picker row: its text, an optional icon at the start, and the platform's
 * single-choice mark at the end when checked. The row carries its element in its tag, for the
 * screen's click listener.
 */
internal fun choiceRow(parent: ViewGroup, listener: View.OnClickListener): CheckedTextView {
    val context = parent.context
    val padding = DpUtil.pxFromDp(context, 16)
    val mark = TypedValue().also {
        context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorSingle, it, true)
    }.resourceId
    return CheckedTextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        minHeight = DpUtil.pxFromDp(context, 56)
        gravity = Gravity.CENTER_VERTICAL
        setPadding(padding, 0, padding, 0)
        compoundDrawablePadding = padding
        textSize = 16f
        if (mark != 0) setCheckMarkDrawable(mark)
        isClickable = true
        setOnClickListener(listener)
    }
}
