/*
 * Hosts one MessageFragment built from the launching intent's extras and turns its send and delete
 * actions into confirmation dialogs. Dialog results come back tagged, and the tag decides whether
 * InboxManager sends a copy or deletes the message; a confirmed delete also closes the screen.
 */
package se.caldevio.android.kotlin.inbox

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import se.caldevio.android.R
import se.caldevio.android.kotlin.dialog.InboxDialogFragment
import se.caldevio.android.kotlin.inbox.model.InboxMessage
import se.caldevio.android.kotlin.inbox.ui.InboxFragment
import se.caldevio.android.kotlin.inbox.ui.MessageFragment
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language
import se.caldevio.android.utils.UserUtil

class InboxMessageActivity : AppCompatActivity(), InboxDialogFragment.Listener, MessageFragment.Listener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = MessageFragment.newInstance(intent.extras)
        fragment.arguments = intent.extras

        setContentView(R.layout.activity_inbox_message)
        // Only added on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, so adding again would stack a second one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                com.google.android.material.R.id.container,
                fragment,
                InboxFragment.TAG_FRAGMENT
            )
            .commit()
    }

    override fun onResume() {
        super.onResume()
        // Bus registration is limited to the resumed period and is balanced by the unregister in
        // onPause.
        EventBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.get().unregister(this)
    }

    companion object {
        fun intent(context: Context, message: InboxMessage): Intent {
            val intent = Intent(context, InboxMessageActivity::class.java)
            val arguments = Bundle()
            // The message goes in under InboxFragment.ARG_MESSAGE, and onCreate hands these extras
            // to the fragment.
            arguments.putParcelable(InboxFragment.ARG_MESSAGE, message)
            intent.putExtras(arguments)
            return intent
        }

        /**
         * Tags route dialog results in onInboxDialogResult.
         */
        const val DIALOG_TAG_DELETE = "DELETE"
        const val DIALOG_TAG_ERROR = "ERROR"
        const val DIALOG_TAG_SEND = "SEND"
    }

    private fun showDeleteDialog(id: String) {
        InboxDialogFragment.show(
            supportFragmentManager,
            DIALOG_TAG_DELETE,
            Language.getString("delete_message"),
            Language.getString("delete_message_description"),
            Language.getString("delete"),
            Language.getString("cancel"),
            id
        )
    }

    private fun showSendEmailCopyDialog(id: String) {
        // With no stored email, the placeholder is replaced by an empty string.
        val email = UserUtil.getUserEmail() ?: ""
        InboxDialogFragment.show(
            supportFragmentManager,
            DIALOG_TAG_SEND,
            Language.getString("send_email_copy_title"),
            Language.getString("send_email_copy_message").replace("[email]", email),
            Language.getString("send_email_copy_send"),
            Language.getString("cancel"),
            id
        )
    }

    override fun onSendEmail(id: String) {
        showSendEmailCopyDialog(id)
    }

    override fun onDelete(id: String) {
        showDeleteDialog(id)
    }

    override fun onCancel() {
        // Uses base back handling; the fragment was not added to the back stack, so this finishes
        // the activity.
        super.onBackPressed()
    }

    override fun onInboxDialogResult(tag: String?, positive: Boolean, id: String?) {
        // Negative results and unknown tags do nothing; a confirmed delete closes the screen even
        // when no id came back.
        when (tag) {
            DIALOG_TAG_SEND -> if (positive && id != null) InboxManager.get().sendCopy(id)
            DIALOG_TAG_DELETE -> if (positive) {
                if (id != null) InboxManager.get().deleteMessage(id)
                super.onBackPressed()
            }
        }
    }
}
