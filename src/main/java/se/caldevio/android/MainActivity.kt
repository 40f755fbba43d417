/*
 * The app's main tabbed screen. On creation it builds a bottom navigation bar from an
 * AuthorizedContent tab specification, taken from an intent extra or else from the app's startup
 * data, registers each tab with TabManager and shows the first one. Every tab switch goes through
 * changeTab, which saves the outgoing ScreenFragment's screen under its fragment tag, clears the
 * back stack and puts the new tab's fragment in place. Intents, both at creation and through
 * onNewIntent, carry one-shot extras that are removed once handled, so a later pass over the same
 * intent does not act on them again. The Otto bus registration only spans resume to pause, so
 * badges and the unread count are refreshed on every resume, and permission denials set flags that
 * onResume turns into dialogs.
 */
package se.caldevio.android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.otto.Subscribe
import java.util.Locale
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.bottomnavigation.BottomNavigationUtil
import se.caldevio.android.kotlin.bottomnavigation.BundledTab
import se.caldevio.android.kotlin.bottomnavigation.TabManager
import se.caldevio.android.kotlin.common.gson.GsonInstances
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.PermissionDeniedDialogFragment
import se.caldevio.android.kotlin.dialog.VideoMeetingPermissionsDeniedDialogFragment
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.NavigationAction
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.home.event.ScreenOnEvent
import se.caldevio.android.kotlin.inbox.InboxManager
import se.caldevio.android.kotlin.inbox.event.InboxEvent
import se.caldevio.android.kotlin.launch.model.AuthorizedContent
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.tracker.PushOpenTracker
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.PermissionsUtil
import se.caldevio.android.utils.StringUtil
import se.caldevio.android.kotlin.util.URLScheme
import se.caldevio.android.views.MainViewModel

class MainActivity : FlexActivity(), ScreenRepository {

    /**
     * Screens of ScreenFragments displaced by a tab switch, keyed by fragment tag and served back
     * through getScreen. A tag that is saved again overwrites its entry, and nothing here removes
     * entries.
     */
    private val savedScreens = mutableMapOf<String, Screen>()
    /**
     * Listeners run in the order they were added, and nothing here removes them, so a listener
     * added twice also runs twice.
     */
    private val pauseListeners = ArrayList<Listener>()
    private val resumeListeners = ArrayList<Listener>()
    /**
     * Set only by onRequestPermissionsResult and consumed in onResume; if both flags are set, that
     * resume shows the general dialog and the video meeting one waits for a later resume.
     */
    private var shouldDisplayPermissionDialog = false
    private var shouldDisplayVideoMeetingPermissionDialog = false

    /**
     * Looked up with findViewById on every access rather than held in a field.
     */
    private val bottomNavigation: BottomNavigationView
        get() = findViewById(R.id.bottomNavigation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Writes first_app_launch = false on every creation of this activity; apply writes to disk
        // asynchronously.
        val preferences = getSharedPreferences("firstTime", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("first_app_launch", false)
        editor.apply()

        // Only a fresh start clears TabManager; when restoring from saved state the tabs it
        // already holds are kept.
        if (savedInstanceState == null) {
            TabManager.clear()
        }

        // Without the extra (launchHome, a pending link, a push tap) the tabs come from the start's answer.
        val serializedContent = intent.getStringExtra(INTENT_LAUNCH_AUTHORIZED_CONTENT)
        // An extra that is present takes precedence over startupData; if neither gives content, no
        // bottom bar is set up and no tab is shown.
        val launchContent = serializedContent?.let { GsonInstances.flex.fromJson(it, AuthorizedContent::class.java) }
            ?: AppManager.get().startupData?.authorizedContent
        launchContent?.let { setupBottomNavigationBar(it.tabSpecification) }
        // Runs after the tabs are registered, so that restoreTab can find the tab named in the
        // intent.
        handleIntent(intent)
        // Reads the activity's own launch intent, so flow URLs are acted on only at creation, not
        // from onNewIntent.
        handleFlowUrl();
        viewModel.hideActionBar()
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After changeTab clears the stack and adds one entry, a count of 1 means only the tab's
        // root fragment is left, where the action bar stays hidden.
        if (supportFragmentManager.backStackEntryCount == 1) {
            viewModel.hideActionBar()
        }
    }

    override fun handleUnwind(data: NavigationAction.Unwind) {
        super.handleUnwind(data)
        if (supportFragmentManager.backStackEntryCount == 1) {
            viewModel.hideActionBar()
        }
    }

    override fun redrawActionBar() {
        super.redrawActionBar()
        if (supportFragmentManager.backStackEntryCount == 1) {
            viewModel.hideActionBar()
        }
    }

    override fun getScreen(tag: String): Screen? {
        return savedScreens[tag]
    }

    /**
     * With a flow URL extra it starts FlowActivity and drops the extra; otherwise it lets
     * URLScheme process any pending URI, and errors are only logged.
     */
    private fun handleFlowUrl() {
        val url = intent.getStringExtra(INTENT_LAUNCH_FLOW_URL)

        if (!StringUtil.nullOrEmpty(url)) {
            startActivity(FlowActivity.createUrlIntent(this, url!!))
            intent.removeExtra(INTENT_LAUNCH_FLOW_URL)
        } else {
            URLScheme.get().handlePendingUri(this).subscribe({}, { RemoteLog.e("MainActivity", it.message, it) })
        }
    }

    private fun openInboxMessage(messageId: String) {
        InboxManager.get().requestMessage(messageId)
    }

    /**
     * Same pattern as handleFlowUrl, but on the intent passed in, and it is reached only when that
     * intent names a tab.
     */
    private fun handleUrlScheme(intent: Intent) {
        val url = intent.getStringExtra(INTENT_LAUNCH_URL_SCHEME)

        if (!StringUtil.nullOrEmpty(url)) {
            URLScheme.get().handleUrl(url!!, this).subscribe({}, { RemoteLog.e("MainActivity", it.message, it) })
            intent.removeExtra(INTENT_LAUNCH_URL_SCHEME)
        } else {
            URLScheme.get().handlePendingUri(this).subscribe({}, { RemoteLog.e("MainActivity", it.message, it) })
        }
    }

    private fun setupBottomNavigationBar(tabSpecification: AuthorizedContent.TabSpecification) {
        bottomNavigation.visible()
        // The Material bottom navigation view holds at most five items, so for example seven tabs
        // become the first five and the rest are dropped with a warning.
        val tabs = if (tabSpecification.tabs.size > 5) {
            RemoteLog.w("MainActivity", "Authorized content has given too many tabs, using only the first 5")
            tabSpecification.tabs.take(5)
        } else {
            tabSpecification.tabs
        }

        initTabFragments(tabs)

        BottomNavigationUtil.configureTabs(bottomNavigation, tabs)
        BottomNavigationUtil.configureBottomNavigation(bottomNavigation)

        configureTabBadges(tabs)

        bottomNavigation.setOnNavigationItemSelectedListener { onTabChange(it) }
        // Shows the first tab TabManager holds; first() throws when it holds none.
        changeTab(TabManager.getTabs().first())
    }

    private fun configureTabBadges(tabs: List<AuthorizedContent.Tab>) {
        tabs.forEach { tab -> handleBadgeTextInfo(tab.id, tab.badge?.textInfo) }
    }

    private fun handleBadgeTextInfo(tabId: String, textInfo: AuthorizedContent.TabBadge.TextInfo?) {
        // A Text badge is set directly and a Deferred one is fetched; any other value, null
        // included, clears the tab's badge.
        when (textInfo) {
            is AuthorizedContent.TabBadge.TextInfo.Text -> {
                BottomNavigationUtil.setTabBadgeText(bottomNavigation, tabId, textInfo.value)
            }
            is AuthorizedContent.TabBadge.TextInfo.Deferred -> {
                handleDeferredTextInfo(tabId, textInfo)
            }
            else -> {
                BottomNavigationUtil.setTabBadgeText(bottomNavigation, tabId, null)
            }
        }
    }

    private fun handleDeferredTextInfo(tabId: String, textInfo: AuthorizedContent.TabBadge.TextInfo.Deferred) {
        // The fetched TextInfo is fed back into handleBadgeTextInfo, so a Deferred answer can lead
        // to another fetch; on failure the badge is left as it was.
        textInfo.endpoint.execute(
            null,
            AuthorizedContent.TabBadge.TextInfo::class.java,
            TabManager.getFlexContextForTab(tabId),
            { handleBadgeTextInfo(tabId, it) },
            { error: APIError ->
                RemoteLog.w("MainActivity", "Could not load badge for tab $tabId: $error")
            }
        )
    }

    private fun refreshTabBadge(tabId: String) {
        // Uses the tab as TabManager now holds it, so badge info stored by updateTabBadgeInfo is
        // what gets applied.
        TabManager.getTabFromId(tabId)?.let { tab ->
            handleBadgeTextInfo(tab.id, tab.badge?.textInfo)
        }
    }

    private fun initTabFragments(tabs: List<AuthorizedContent.Tab>) {
        // Bundled tabs are registered directly, while Flex tabs need a fragment built from their
        // node; if no fragment can be built, that tab is not registered, though configureTabs
        // still gives it a menu item.
        tabs.forEach { tab ->
            when (tab.content) {
                is AuthorizedContent.TabContent.Bundled -> {
                    TabManager.addBundledTab(tab)
                }
                is AuthorizedContent.TabContent.Flex -> {
                    val fragmentData = viewModel.getFragmentData(tab.content.node)
                    createFragmentFromData(fragmentData)?.let { fragment ->
                        TabManager.addFlexTab(tab, fragment)
                    }
                }
            }
        }
    }

    private fun onTabChange(item: MenuItem): Boolean {
        TabManager.getTabFromId(item.itemId)?.let { tab ->
            TabManager.updateTapCounter(tab, this)
            changeTab(tab)
        }

        // Returning true marks the item as selected even when no registered tab matches its id.
        return true
    }

    private fun restoreTab(name: String) {
        // Looks the tab up by the hashCode of its name, the same integer form changeTab uses for
        // menu item ids.
        TabManager.getTabFromId(name.hashCode())?.let(::changeTab)
    }

    private fun currentTabFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.fragmentContent)
    }

    private fun changeTab(tab: AuthorizedContent.Tab) {
        // Selecting the tab that is already shown does nothing, because the visible fragment's tag
        // equals the tab id (bundled) or the node id (Flex).
        currentTabFragment()?.let { currentFragment ->
            val tabNodeId = (tab.content as? AuthorizedContent.TabContent.Flex)?.node?.id
            if (tab.id == currentFragment.tag || tabNodeId == currentFragment.tag) {
                return
            }
        }

        (currentTabFragment() as? ScreenFragment)?.let { screenFragment ->
            screenFragment.screen?.let { screen ->
                screenFragment.tag?.let { tag ->
                    savedScreens[tag] = screen
                }
            }
        }

        setToolbarBackVisibility(false)
        clearBackStack()

        // Menu item ids are the hashCode of the tab id; without a matching item the back stack has
        // been cleared but no fragment is put in place.
        val menuItem = bottomNavigation.menu.findItem(tab.id.hashCode())
        menuItem?.let {
            it.isChecked = true

            TabManager.getFragmentFromTab(tab)?.let { fragment ->
                if (tab.content !is AuthorizedContent.TabContent.Flex) {
                    // Non-Flex tabs start from an empty FlexMemory in the view model.
                    viewModel.injectMemory(FlexMemory())
                }
                // The same tag rule that the early return at the top of this method compares
                // against.
                val tag = (tab.content as? AuthorizedContent.TabContent.Flex)?.node?.id ?: tab.id
                onTabViewed(tab)
                // Each switch leaves exactly one back stack entry, which the count == 1 checks
                // above rely on; commitAllowingStateLoss lets this run after state has been saved,
                // at the cost of the transaction not being restored.
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(0, 0)
                    .addToBackStack(tag)
                    .setReorderingAllowed(true)
                    .replace(
                        R.id.fragmentContent,
                        fragment,
                        tag
                    )
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun onTabViewed(tab: AuthorizedContent.Tab) {
        // The endpoint's answer is stored in TabManager, then refreshTabBadge applies it; on
        // failure the badge is left unchanged.
        if (tab.badge?.onTabViewedEndpoint != null) {
            tab.badge.onTabViewedEndpoint.execute(
                null,
                AuthorizedContent.TabBadge.TextInfo::class.java,
                viewModel.flexContext,
                { info ->
                    TabManager.updateTabBadgeInfo(tab.id, info)
                    refreshTabBadge(tab.id)
                },
                { error: APIError ->
                    RemoteLog.w("MainActivity", "Could not report viewed tab ${tab.id}: $error")
                }
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Otto events reach this activity only while it is resumed. Anything posted while paused
        // is missed, which is why onResume refreshes the unread count and the tabs' badges.
        EventBus.get().unregister(this)
        sendPauseCallback()
    }

    override fun onResume() {
        super.onResume()
        EventBus.get().register(this)
        // Listeners run after the bus registration, so an event posted during a callback already
        // reaches this activity.
        sendResumeCallback()

        // At most one permission dialog is shown per resume.
        if (shouldDisplayPermissionDialog) {
            shouldDisplayPermissionDialog = false
            PermissionDeniedDialogFragment.show(supportFragmentManager)
        } else if (shouldDisplayVideoMeetingPermissionDialog) {
            shouldDisplayVideoMeetingPermissionDialog = false
            // Skips showing the video meeting dialog when one with its tag is already attached.
            if (supportFragmentManager.findFragmentByTag(VideoMeetingPermissionsDeniedDialogFragment.TAG) == null) {
                VideoMeetingPermissionsDeniedDialogFragment.show(supportFragmentManager)
            }
        }

        // Picks up unread count changes posted while this activity was unregistered from the bus.
        InboxManager.get().refreshUnreadCount()

        // every tab's, as a push message may have changed any of them
        TabManager.getTabs().forEach { refreshTabBadge(it.id) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Tracking extras are handled first, then recreate, which stops further handling; the tab
     * extra, and only with it an inbox message and a URL scheme, come last.
     */
    private fun handleIntent(intent: Intent) {

        if (intent.getStringExtra(INTENT_PUSH_NOTIFICATION_TRACKING) != null) {
            intent.getStringExtra(INTENT_PUSH_NOTIFICATION_TRACKING)
            intent.removeExtra(INTENT_PUSH_NOTIFICATION_TRACKING)
        }

        val snowplowData = intent.getStringExtra(INTENT_SNOWPLOW_PUSH_NOTIFICATION_TRACKING)
        if (snowplowData != null) {
            intent.removeExtra(INTENT_SNOWPLOW_PUSH_NOTIFICATION_TRACKING)
            // The payload is passed to PushOpenTracker as a base64 string, after the extra has
            // been removed.
            PushOpenTracker.trackFromBase64(snowplowData)
        }

        if (intent.getBooleanExtra(INTENT_RECREATE, false)) {
            intent.removeExtra(INTENT_RECREATE)
            // recreate keeps this same intent, so the remaining extras are handled in the new
            // instance's onCreate; removing INTENT_RECREATE first keeps that from recreating
            // again.
            recreate()
            return
        }

        intent.getStringExtra(INTENT_TAB_ID)?.let { tabId ->
            restoreTab(tabId)
            intent.removeExtra(INTENT_TAB_ID)

            // Only read when a tab extra is present, as getInboxMessageIntent always sets both.
            intent.getStringExtra(INTENT_OPEN_INBOX_MESSAGE_ID)?.let { messageId ->
                openInboxMessage(messageId)
                intent.removeExtra(INTENT_OPEN_INBOX_MESSAGE_ID)
            }

            handleUrlScheme(intent)
        }
    }

    fun addPauseListener(listener: Listener) {
        pauseListeners.add(listener)
    }

    fun addResumeListener(listener: Listener) {
        resumeListeners.add(listener)
    }

    private fun sendResumeCallback() {
        for (listener in resumeListeners) {
            listener.callback()
        }
    }

    private fun sendPauseCallback() {
        for (listener in pauseListeners) {
            listener.callback()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results can arrive before onResume, so a denial only sets a flag and the dialog is shown
        // from onResume. PermissionsManager's requests from the tabs get their answers through BaseActivity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial is any result that PermissionsUtil does not report as a success and that has at
        // least one result not granted; an empty grantResults array, as for a cancelled request,
        // also counts as a denial.
        if (PermissionsUtil.requestSuccess(requestCode, grantResults) || grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            return
        }

        // Video meeting permission request
        if (requestCode == PermissionsUtil.VIDEO_MEETING_PERMISSION_REQUEST_CODE) {

            shouldDisplayVideoMeetingPermissionDialog = true

        } else {
            shouldDisplayPermissionDialog = true
        }
    }

    @Subscribe
    fun onScreenOnEvent(event: ScreenOnEvent) {
        // Keeps the screen on or lets it sleep, following the flag carried by each ScreenOnEvent.
        if (event.keepOn) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    @Subscribe
    fun onUnreadCountUpdate(event: InboxEvent.UnreadCountUpdate) {
        // A count of zero clears the inbox badge, and any other count is shown as text, for
        // example 3 becomes "3".
        val count = if (event.count == 0) null else event.count.toString()
        BottomNavigationUtil.setTabBadgeText(bottomNavigation, "inbox", count)
    }

    companion object {
        const val INTENT_LAUNCH_AUTHORIZED_CONTENT = "authorized_content"
        const val INTENT_LAUNCH_FLOW_URL = "flow_url"
        const val INTENT_LAUNCH_URL_SCHEME = "url_scheme"
        private const val INTENT_RECREATE = "recreate"
        private const val INTENT_TAB_ID = "tab"
        private const val INTENT_ACTION = "intent_action"
        const val INTENT_OPEN_INBOX_MESSAGE_ID = "message_id"
        const val INTENT_PUSH_NOTIFICATION_TRACKING = "push_notification_tracking"
        const val INTENT_SNOWPLOW_PUSH_NOTIFICATION_TRACKING = "snowplow_tracker"

        val restartIntent: Intent
            get() {
                // newClearIntent builds a new Intent on each access, so this extra is never added
                // to a shared instance.
                return newClearIntent.putExtra(INTENT_RECREATE, true)
            }

        fun getTabIntent(bundledTab: BundledTab): Intent {
            // Lowercasing with Locale.ROOT keeps the tab name the same whatever the device locale,
            // so its hashCode matches in restoreTab.
            return Intent(KryApplication.appContext, MainActivity::class.java).putExtra(INTENT_TAB_ID, bundledTab.name.lowercase(Locale.ROOT))
                // the running main screen (singleTop) takes it in onNewIntent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        fun getInboxMessageIntent(messageId: String): Intent {
            // Opens the inbox tab and, through handleIntent, requests the message with this id.
            return getTabIntent(BundledTab.INBOX).putExtra(INTENT_OPEN_INBOX_MESSAGE_ID, messageId)
        }

        val newClearIntent: Intent
            get() {
                val intent = Intent(KryApplication.appContext, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK replaces the whole task with a new instance, which
                // starts with no saved state and so clears TabManager.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                return intent
            }
    }
}
