/*
 * Shows one inbox message that arrives in the fragment arguments as a parcelable. onCreateView
 * inflates the layout and passes the message to setup, which fills the header, renders the HTML
 * body in a WebView, wires the action buttons and lists the attachments. Button presses go to the
 * hosting context when it implements Listener, which is bound in onAttach and cleared in onDetach.
 * While resumed, the fragment is registered on the event bus, so loading-state events toggle a
 * loading dialog and sent-message events show a confirmation alert.
 */
package se.caldevio.android.kotlin.inbox.ui

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import com.squareup.otto.Subscribe
import se.caldevio.android.R
import se.caldevio.android.dialogs.LoadingDialog
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.inbox.event.InboxEvent
import se.caldevio.android.kotlin.inbox.model.InboxAttachment
import se.caldevio.android.kotlin.inbox.model.InboxMessage
import se.caldevio.android.kotlin.pdf.ui.PDFActivity
import se.caldevio.android.kotlin.util.ImageUtil
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language

class MessageFragment : BaseFragment() {
    // region Member variables
    private var loadingDialog: LoadingDialog? = null
    // endregion

    // region Static members
    companion object {
        /**
         * The bundle becomes the fragment arguments unchanged; the message getter later reads it
         * under InboxFragment.ARG_MESSAGE, so a bundle without that key gives a fragment whose
         * layout is never filled.
         */
        fun newInstance(messageBundle: Bundle?): MessageFragment {
            val f = MessageFragment()
            f.arguments = messageBundle
            return f
        }
    }
    // endregion

    // region Listener
    interface Listener {
        fun onDelete(id: String)
        fun onSendEmail(id: String)
        fun onCancel()
    }

    /**
     * Null whenever the host does not implement Listener or the fragment is detached; every click
     * handler calls through it with a safe call, so clicks are then ignored.
     */
    var listener: Listener? = null
    // endregion

    private val message: InboxMessage?
        get() = arguments?.getParcelable(InboxFragment.ARG_MESSAGE)

    // region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.inbox_message_layout, container, false)

        // With no message in the arguments, the inflated layout is returned unfilled.
        message?.also { message ->
            setup(message, view)
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A safe cast, so a host that is not a Listener leaves this null instead of throwing.
        listener = context as? Listener
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onResume() {
        super.onResume()

        // Paired with the unregister in onPause, so the @Subscribe handlers below run only while
        // the fragment is resumed.
        EventBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()

        EventBus.get().unregister(this)
    }

    // endregion

    fun setup(message: InboxMessage, view: View) {
        val deleteButton = view.findViewById<ImageButton>(R.id.deleteButton)
        val cancelButton = view.findViewById<ImageButton>(R.id.cancelButton)
        val emailButton = view.findViewById<ImageButton>(R.id.emailButton)
        val title = view.findViewById<TextView>(R.id.title)
        val date = view.findViewById<TextView>(R.id.date)
        val senderName = view.findViewById<TextView>(R.id.senderName)
        val webView = view.findViewById<WebView>(R.id.webView)

        ImageViewCompat.setImageTintList(deleteButton, ColorStateList.valueOf(ColorReference.primary))
        ImageViewCompat.setImageTintList(emailButton, ColorStateList.valueOf(ColorReference.primary))

        title.text = message.subject
        date.text = message.date
        senderName.text = message.sender
        senderName.setTextColor(ColorReference.primary)

        title.typeface = appFont.bold
        date.typeface = appFont.regular
        senderName.typeface = appFont.bold

        // Without a body the rest of the message is not set up
        message.imgUrl?.let { imgUrl ->
            ImageUtil.setImageFromURL(view.findViewById<ImageView>(R.id.senderImage), R.drawable.placeholder_doctor, imgUrl)
        }

        // At this point the header texts, fonts, tints and any sender image are already applied,
        // while the WebView, button handlers and descriptions, email button visibility and
        // attachment rows stay as inflated.
        val body = message.body ?: return

        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        // The body is loaded as HTML with a base URL under the asset fonts folder, so relative
        // references in the markup, such as font files, resolve against that folder.
        webView.loadDataWithBaseURL("file:///android_asset/fonts", body, "text/html; charset='UTF-8'", "UTF-8", null)

        deleteButton.contentDescription = Language.getString("delete")
        cancelButton.contentDescription = Language.getString("close")
        emailButton.contentDescription = Language.getString("email_label")

        deleteButton.setOnClickListener {
            listener?.onDelete(message.id)
        }

        cancelButton.setOnClickListener {
            listener?.onCancel()
        }

        // The email action is offered only for messages flagged canSendCopy; otherwise the button
        // is set to GONE and never gets a listener.
        if (message.canSendCopy) {
            emailButton.setOnClickListener {
                listener?.onSendEmail(message.id)
            }

            emailButton.visibility = View.VISIBLE
        } else {
            emailButton.visibility = View.GONE
        }

        setupAttachments(message.attachments, view)
    }

    private fun setupAttachments(attachments: List<InboxAttachment>, view: View) {
        // The container is emptied first, so calling setup again on the same view replaces the
        // rows instead of appending duplicates.
        view.findViewById<LinearLayout>(R.id.attachmentContainer).removeAllViews()

        // If we have no attachments, return here
        if (attachments.isEmpty()) {
            return
        }

        // Else setup all attachments
        attachments.forEach { attachment ->
            val v = View.inflate(context, R.layout.message_attachment_row, null)

            val attachmentTitle = v.findViewById<TextView>(R.id.attachmentTitle)
            attachmentTitle.text = attachment.name
            attachmentTitle.typeface = appFont.regular

            v.setOnClickListener {
                // context is null once the fragment is detached, so a tap then does nothing;
                // otherwise PDFActivity is opened with this attachment's id and name.
                context?.also { context ->
                    context.startActivity(PDFActivity.createIntent(context, attachment.id, attachment.name))
                }
            }

            view.findViewById<LinearLayout>(R.id.attachmentContainer).addView(v)
        }
    }

    @Subscribe
    fun onInboxEvent(event: InboxEvent.StateUpdate) {
        if (event.state == InboxEvent.State.LOADING) {
            // Any dialog already showing is dismissed before a new one is created, so two LOADING
            // events in a row leave a single dialog on screen.
            loadingDialog?.dismiss()
            loadingDialog = LoadingDialog(activity)
            loadingDialog?.show()
        } else {
            // Every state other than LOADING closes the dialog; the reference is kept, and the
            // next LOADING event replaces it.
            loadingDialog?.dismiss()
        }
    }

    @Subscribe
    fun onSentMessage(event: InboxEvent.SentMessage) {
        // The alert appears only when the event's id matches the id of the message in this
        // fragment's arguments, so sent events for other messages are ignored.
        if (message?.id == event.id) {
            AlertDialog.Builder(activity)
                    .setTitle(event.title)
                    .setMessage(event.message)
                    .setPositiveButton(Language.getString("ok"), null)
                    .show()
        }
    }
}
