/*
 * Drives the flex graph's payment nodes from the home screen. openPayment taps through
 * MainActivity into FlexActivity and its hub, then picks one payment node. Each test taps that
 * node's buttons and checks the server's payments record: its intents, defaults and relays. The
 * server declines charges until a test sets payments.paid, so a card attempt ends in a decline
 * dialog unless the test has set it paid. Dialogs are found by their text through ShadowDialog,
 * and the card sheet's fields by walking its view tree for the CardInputWidget.
 */
package se.caldevio.android.kotlin.payment

import android.app.Dialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.stripe.android.view.CardInputWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.flex.FlexActivity

/**
 * The flex graph's payment nodes, from the home screen, against the stand-in: each way runs the
 * app's calls; the stand-in declines each card unless the test sets it paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class PaymentTest {
    /**
     * The host is started at construction. JUnit builds one instance per test, so each test gets
     * its own started host.
     */
    private val host = AppHost().start()
    /**
     * A getter, so the id is read from the server's first user on every use.
     */
    private val user get() = host.server.state.users().first().userId

    @After
    fun tearDown() = host.stop()

    /** Opens the payment node of [way] from the graph's hub. */
    private fun openPayment(way: String): FlexActivity {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Open the flex graph")
        // Robolectric doesn't start activities by itself, so FlexActivity is built from the next
        // intent the host saw started.
        val flex = Robolectric.buildActivity(FlexActivity::class.java, host.nextStarted()).setup().get()
        host.tap(flex, "Payment node")
        host.tap(flex, way)
        return flex
    }

    /**
     * Looks at every dialog shown so far and takes the newest one that is still showing and
     * contains text anywhere in its view tree. A dismissed dialog with the same text is passed
     * over.
     */
    private fun dialogWith(text: String): Dialog =
        host.runUntil { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in host.texts(it.window!!.decorView) } }

    /** Types a card into the stand-in's payment sheet and pays. */
    private fun payWithCard(flex: FlexActivity) {
        host.tap(flex, "Pay with a new card")
        // The cast with as? returns null for other dialogs, so polling goes on until an AppCompat
        // AlertDialog is latest. The card widget inside it may appear later, so it is waited for
        // as well.
        val sheet = host.runUntil { ShadowDialog.getLatestDialog() as? AlertDialog }
        val fields = host.runUntil { find(sheet) }
        // The widget's first three children are filled in order with number, expiry and CVC.
        listOf("4000 0000 0000 0077", "12/40", "123").forEachIndexed { i, text -> (fields.getChildAt(i) as EditText).setText(text) }
        sheet.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun find(dialog: Dialog): CardInputWidget? {
        // Searches depth first: the view itself, then each child in order. It returns null when
        // there is no CardInputWidget, which keeps runUntil polling.
        fun walk(v: android.view.View): CardInputWidget? = v as? CardInputWidget
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(dialog.window!!.decorView)
    }

    @Test
    fun aNewCardRunsTheAttemptAndConfirmAndIsDeclinedUnlessPaid() {
        val flex = openPayment("New card payment")
        payWithCard(flex)
        // After one attempt the server must hold exactly one intent, left needing a payment
        // method.
        dialogWith("Kortet kunde inte debiteras. Försök med ett annat kort.").dismiss()
        val intent = host.server.payments.intents.single()
        assertEquals("pm_card_0077" to "requires_payment_method", intent.paymentMethodId to intent.status)

        // With paid set, the same card must succeed. The node then returns to the hub, and the
        // newest intent must be succeeded.
        host.server.payments.paid = true
        payWithCard(flex)
        host.waitForText(flex, "Payment node")
        assertEquals("succeeded", host.server.payments.intents.last().status)
    }

    @Test
    fun theSavedCardAndItsAuthenticationAreDeclined() {
        val flex = openPayment("Saved card payment")
        host.tap(flex, "Pay with the saved card")
        dialogWith("Your card was declined.").dismiss()

        host.tap(flex, "Pay with the card that asks to authenticate")
        // The card that asks to authenticate starts StripePaymentIntentAuthenticateActivity. The
        // test runs it until it finishes, then hands its result code and intent back to
        // FlexActivity itself.
        val started = host.nextStarted()
        val authenticate = Robolectric.buildActivity(StripePaymentIntentAuthenticateActivity::class.java, started).setup().get()
        host.runUntil { authenticate.isFinishing.takeIf { it } }
        shadowOf(flex).receiveResult(started, shadowOf(authenticate).resultCode, shadowOf(authenticate).resultIntent)
        dialogWith("Your card was declined.")
        // Both declined intents, saved card first, must be left needing a payment method.
        assertEquals(listOf("pm_visa_4242", "pm_mc_3155"), host.server.payments.intents.filter { it.status == "requires_payment_method" }.map { it.paymentMethodId })
    }

    @Test
    fun choosingACardInTheCustomerSheetSetsTheDefault() {
        val flex = openPayment("Manage cards payment")
        host.tap(flex, "Manage cards")
        val sheet = dialogWith("Mastercard •••• 3155") as AlertDialog
        // Clicking the second row must make the server store that card as the user's default. The
        // wait ends once any default is set.
        shadowOf(sheet.listView).performItemClick(1)
        host.runUntil { host.server.payments.defaults[user] }.let { assertEquals("pm_mc_3155", it) }
        sheet.dismiss()
        // the same action on an old-style part keeps its customer
        host.tap(flex, "Manage cards (old part)")
        shadowOf((dialogWith("Visa •••• 4242") as AlertDialog).listView).performItemClick(0)
        // This wait needs the specific card, because a default is already set from the first pick.
        host.runUntil { host.server.payments.defaults[user]?.takeIf { it == "pm_visa_4242" } }
    }

    @Test
    fun aRelayPaymentIsKeptAndCompletes() {
        val flex = openPayment("Relay payment node")
        host.tap(flex, "Pay through the insurer")
        host.waitForText(flex, "Payment node")
        // The relay must be stored under the user, as exactly one entry with the insurer field.
        assertEquals("Folksam", host.server.payments.relays.getValue(user).single().get("insurer").asString)
    }
}
