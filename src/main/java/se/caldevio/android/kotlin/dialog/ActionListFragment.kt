package se.caldevio.android.kotlin.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The list of an action_list action: an optional title and message above one row per action.
 * Destructive actions are drawn in the alert colour. Tapping a row closes the dialog and runs its
 * action in the parent; back or an outside tap closes it without an action.
 */
class ActionListFragment : BaseActionDialog<ActionListFragment.Companion.Args>() {

    companion object {
        private const val TAG = "ActionListFragment"

        /**
         * @param resource the screen the action came from
         */
        data class Args(val resource: String?, val actionList: ActionList)

        fun show(activity: FragmentActivity?, parent: DialogParent, args: Args) {
            show(activity, parent, ActionListFragment(), args, TAG)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val actionList = requireNotNull(args).actionList
        val context = requireContext()
        val padding = DpUtil.pxFromDp(context, 24)
        val rowPadding = DpUtil.pxFromDp(context, 14)

        val rows = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, padding / 2)
        }
        actionList.message?.let { message ->
            rows.addView(TextView(context).apply {
                text = message
                setTextColor(ColorReference.textSoft)
                setPadding(0, 0, 0, rowPadding)
            })
        }
        actionList.actions.forEach { item ->
            rows.addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER_VERTICAL
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(if (item.isDestructive) ColorReference.alert else ColorReference.primary)
                setPadding(0, rowPadding, 0, rowPadding)
                setOnClickListener { onActionChosen(item.action) }
            })
        }

        return AlertDialog.Builder(context)
            .setTitle(actionList.title)
            .setView(ScrollView(context).apply { addView(rows) })
            .create()
    }
}
