/*
 * Shows the inbox as a pull-to-refresh list with a title row followed by one row per message.
 * Messages are first taken from InboxManager when the view is built, then replaced by the list
 * carried on READY or ERROR state events from the EventBus. Every resume and every swipe calls
 * InboxManager.load, and the results come back only through those events. The fragment is
 * registered on the bus from onViewCreated until onDestroyView. Tapping a row, or receiving an
 * OpenMessage event, starts an activity chosen by the message's content kind, records the view and
 * marks the message read.
 */
package se.caldevio.android.kotlin.inbox.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.otto.Subscribe
import se.caldevio.android.R
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.dialog.InboxDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.inbox.InboxManager
import se.caldevio.android.kotlin.inbox.InboxMessageActivity
import se.caldevio.android.kotlin.inbox.event.InboxEvent
import se.caldevio.android.kotlin.inbox.model.InboxMessage
import se.caldevio.android.kotlin.screen.ScreenActivity
import se.caldevio.android.kotlin.screen.ToolbarFragment
import se.caldevio.android.kotlin.tracker.InboxMessageViewed
import se.caldevio.android.kotlin.tracker.InboxViewed
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language

/**
 * The fragment serves as its own refresh, click, dialog-result and toolbar listener, so views and
 * dialogs call back into this instance.
 */
class InboxFragment : BaseFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener,
    InboxDialogFragment.Listener,
    ToolbarFragment {

    /**
     * These are null until onCreateView runs, so every use of them goes through a safe call.
     */
    private var swipeLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var loadingOverlay: ViewGroup? = null
    private var emptyInboxLayout: ViewGroup? = null

    /**
     * The adapter reads this list directly, and it is replaced whole rather than edited, so each
     * swap must be followed by a notify call (updateUI does this).
     */
    private var messages: ArrayList<InboxMessage> = arrayListOf()
    /**
     * This is shown in the title row and is changed only by UnreadCountUpdate events.
     */
    private var unreadCount: Int = 0

    private var adapter = Adapter()

    inner class Adapter : StableIdAdapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            // Adds one row for the title at position 0, so 3 messages give 4 rows and an empty
            // inbox still gives one.
            return messages.size + 1
        }

        // 8 = title row, 9 = message row
        override fun getItemViewType(position: Int): Int {
            if (position == 0) return 8
            return 9
        }

        // Row 0 gets a fixed id, and row n maps to messages[n - 1].id, so row 1 carries the first
        // message's id.
        override fun getStringId(position: Int): String {
            if (position == 0) return "title"
            return messages[position - 1].id
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                8 -> InboxTitleViewHolder.create(parent)
                9 -> InboxMessageViewHolder.create(parent)
                else -> throw IllegalStateException("Invalid view type $viewType")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) {
                bindTitle(holder)
                return
            }
            // Shifts the position down by one to skip the title row, because bindMessage indexes
            // messages directly.
            bindMessage(holder, position - 1)
        }

        private fun bindTitle(holder: RecyclerView.ViewHolder) {
            (holder as InboxTitleViewHolder).setup(
                title = Language.getString("inbox"),
                unreadCount = unreadCount
            )
        }

        private fun bindMessage(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            message.bind(holder)
            // Stores the message as the row's tag so that onClick can recover it from the clicked
            // view without an adapter position.
            holder.itemView.tag = message
            holder.itemView.setOnClickListener(this@InboxFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.inbox_fragment, container, false)
        swipeLayout = (view.findViewById(R.id.refreshLayout) as SwipeRefreshLayout)
        recyclerView = (view.findViewById(R.id.recycler) as RecyclerView)
        emptyInboxLayout = view.findViewById(R.id.empty_inbox_layout)

        swipeLayout?.run {
            setOnRefreshListener(this@InboxFragment)
            setColorSchemeColors(ColorReference.primary)
        }

        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView?.adapter = adapter

        // The first content is whatever InboxManager already holds, and newer data arrives later
        // through state events.
        messages = InboxManager.get().messages

        // Restores the scroll position saved by onSaveInstanceState; on first creation there is no
        // bundle and nothing happens.
        savedInstanceState?.getParcelable<Parcelable>(SCROLLSTATE)?.let {
            recyclerView?.layoutManager?.onRestoreInstanceState(it)
        }
        // This only sets texts and fonts; showing or hiding the empty layout is left to updateUI.
        setupEmptyBackground()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pairs with the unregister call in onDestroyView, so bus events are delivered only while
        // the view exists.
        EventBus.getInstance().register(this)
    }

    fun setupEmptyBackground() {
        val noMessagesTitle = emptyInboxLayout?.findViewById<TextView>(R.id.no_messages)
        val description  = emptyInboxLayout?.findViewById<TextView>(R.id.no_messages_description)

        noMessagesTitle?.text = Language.getString("empty_inbox_title")
        description?.text = Language.getString("empty_inbox_description")

        noMessagesTitle?.typeface = appFont.semiBold
        description?.typeface = appFont.regular

    }

    fun updateUI() {
        // Stops the swipe spinner whatever started the reload.
        swipeLayout?.isRefreshing = false
        adapter?.notifyDataSetChanged()

        // The empty-inbox layout is shown only when the list holds no messages, because the title
        // row always remains.
        if(messages.isEmpty()) {
            emptyInboxLayout?.visibility = View.VISIBLE
        } else {
            emptyInboxLayout?.visibility = View.GONE
        }
    }

    /**
     * READY and ERROR are handled the same way: the loading state is cleared, the event's messages
     * are taken and the UI is redrawn.
     */
    @Subscribe fun onInboxEvent(event: InboxEvent.StateUpdate) {
        when(event.state) {
            InboxEvent.State.READY -> {
                showLoading(false)
                messages = event.messages
                updateUI()
            }
            // The loading state is shown only when nothing is listed yet, so a reload over
            // existing messages leaves the list visible.
            InboxEvent.State.LOADING -> showLoading(messages.isEmpty())
            InboxEvent.State.ERROR -> {
                showLoading(false)
                messages = event.messages
                updateUI()
            }
            else -> {/* do nothing */}
        }
    }

    @Subscribe fun onUnreadCountUpdate(event: InboxEvent.UnreadCountUpdate) {
        unreadCount = event.count
        adapter?.notifyDataSetChanged()
    }

    @Subscribe fun onInboxEvent(event: InboxEvent.OpenMessage) {
        event.message?.let { openMessage(it) }
    }

    private fun loadMessages() {
        InboxManager.get().load()
    }

    fun showLoading(show: Boolean) {
        // INVISIBLE rather than GONE keeps the list's layout space while it is hidden.
        recyclerView?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        when (show) {
            true -> (activity as? FlexActivity)?.viewModel?.showLoading()
            false -> (activity as? FlexActivity)?.viewModel?.hideLoading()
        }
    }

    override fun onRefresh() {
        loadMessages()
    }

    override fun onClick(v: View?) {
        // Views without an InboxMessage tag are ignored.
        val message: InboxMessage = v?.tag as? InboxMessage ?: return
        openMessage(message)
    }

    private fun openMessage(message: InboxMessage) {
        // Returns without doing anything when the fragment is not attached to an activity.
        val activity: Context = this.activity as? Context ?: return
        // Legacy content opens InboxMessageActivity with the whole message, while the two screen
        // kinds open ScreenActivity with the resource or the raw payload.
        val intent = when (val content = message.content) {
            is InboxMessage.Content.Legacy -> InboxMessageActivity.intent(activity, message)
            is InboxMessage.Content.ScreenResource -> ScreenActivity.intent(activity, content.resource)
            is InboxMessage.Content.ScreenBundled -> ScreenActivity.intent(activity, content.raw)
        }
        startActivity(intent)
        // A missing subject is tracked as an empty string.
        SnowplowTracker.get().track(InboxMessageViewed(message.subject ?: "", message.id))
        InboxManager.get().markMessageAsRead(message)
    }

    override fun onResume() {
        super.onResume()
        SnowplowTracker.get().track(InboxViewed)
        // Reloads on every resume, so coming back from an opened message brings in its new read
        // state.
        loadMessages()
        activity?.window?.statusBarColor = Color.WHITE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(this)
    }

    private fun showError() {
        if (activity == null) return
        val fm = childFragmentManager
        // The tag lookup keeps a second error dialog from stacking on one that is already shown.
        if (fm.findFragmentByTag(TAG_DIALOG_ERROR) == null) {
            InboxDialogFragment.show(
                fm,
                TAG_DIALOG_ERROR,
                Language.getString("error"),
                Language.getString("failed_loading_data"),
                Language.getString("try_again"),
                Language.getString("cancel")
            )
        }
    }

    override fun onInboxDialogResult(tag: String?, positive: Boolean, id: String?) {
        // Only the error dialog's positive answer triggers a reload; cancel and other tags are
        // ignored.
        if (TAG_DIALOG_ERROR == tag) {
            if (positive) {
                loadMessages()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the layout manager's scroll state under SCROLLSTATE for onCreateView to restore.
        outState.putParcelable(SCROLLSTATE, recyclerView?.layoutManager?.onSaveInstanceState())
        super.onSaveInstanceState(outState)
    }

    override fun onToolbarButtonClicked() {
        // Do nothing
    }

    /**
     * Tells the host screen that this fragment shows no toolbar, so the toolbar click callback
     * above has no work to do.
     */
    override fun wantsToolbar() = false

    companion object {
        val TAG_FRAGMENT = "F"
        val TAG_DIALOG_ERROR = "IFE"

        val ARG_MESSAGE = "M"

        private val SCROLLSTATE = "scrollState"
    }

}
