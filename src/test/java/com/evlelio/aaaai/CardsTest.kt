/*
 * Exercises the cards screen end to end against BackendStandIn. Wallet state is seeded over HTTP
 * through api and issueCard. openCards signs in and opens the screen through a push extra, and
 * each test then clicks and waits for the texts the screen shows. settle waits for a text and then
 * for "Loading…" to go away, because the screen ignores reloads while one is running, so an action
 * taken too early can leave stale figures behind. The expected balances fit a wallet that starts
 * at 250.00 USDT; for example, one card at 9.36 leaves 240.64.
 */
package com.evlelio.aaaai

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.evlelio.aaaai.ui.MainViewModel
import com.evlelio.aaaai.util.AndroidPushRouter
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CardsTest : AppTestBase() {
    /** Sets up wallet state through the stand-in's endpoints, as the app would for "ann". */
    private fun api(method: String, path: String, json: String? = null) = OkHttpClient().newCall(
        Request.Builder().url("${backend.baseUrl}/$path").header("X-User-Login", "ann")
            .method(method, if (method == "GET") null else (json ?: "{}").toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.body!!.string() }

    /**
     * Saves the profile e-mail before issuing, as the app's own issue dialog does. The opening
     * amount is sent as a string, e.g. "20" gives a card with a 20.00 USD balance.
     */
    private fun issueCard(opening: String = "5") {
        api("PUT", "api/wallet/cards/profile", """{"email":"ann@example.com"}""")
        api("POST", "api/wallet/cards/issue", """{"initial_amount":"$opening","product_code":"100096"}""")
    }

    /**
     * beforePush runs after sign-in and before the screen opens, so the seeded state is part of
     * the screen's first load.
     */
    private fun openCards(beforePush: () -> Unit = {}) {
        signIn()
        waitForText("Start a new chat")
        beforePush()
        // The route rides in the push_route extra, the way a notification tap delivers it.
        push(Intent(compose.activity, MainActivity::class.java).putExtra("push_route", "cards"))
        // The dashboard ignores actions' reloads while its first load runs: wait until it settles.
        settle("Your cards")
    }

    /** Waits for [text], then for the reload that an action starts to end (a reload runs one at a time). */
    private fun settle(text: String) {
        waitForText(text)
        // Only after the reload ends does the screen show settled figures and accept the next
        // action.
        waitFor { !shows("Loading…") }
    }

    /**
     * Delivers the intent's extras to the running MainActivity as Android does. They ride on the launch
     * intent: MainActivity keeps the new intent, and ActivityScenario knows its activity by that one.
     */
    private fun push(intent: Intent) = InstrumentationRegistry.getInstrumentation()
        .callActivityOnNewIntent(compose.activity, Intent(compose.activity.intent).putExtras(intent))

    /**
     * The language is changed through the activity's MainViewModel on the UI thread, as the
     * settings screen would do it.
     */
    private fun russian() = compose.runOnUiThread { ViewModelProvider(compose.activity)[MainViewModel::class.java].setUiLang("ru") }

    /** The page the app sent to the browser. */
    private fun browsed(): String {
        // page keeps the last ACTION_VIEW URL seen. nextStartedActivity hands each started intent
        // out only once, so the value must survive between polls.
        var page: String? = null
        compose.waitUntil(5_000) {
            compose.waitForIdle()
            page = shadowOf(compose.activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString ?: page
            page != null
        }
        // Not null here, because waitUntil throws on timeout instead of returning.
        return page!!
    }

    /** Opens the shown QR link, as the payer's bank would, then lets the 5 s poll run. */
    private fun payShownQr() {
        // The last matching node is the most recent QR link; its text is the URL that gets
        // fetched.
        val qr = compose.onAllNodes(hasText("/provider/sbp-pay/", substring = true)).fetchSemanticsNodes().last()
            .config[SemanticsProperties.Text].first().text
        URL(qr).readText()
        // Advances the main looper by the poll interval, so the app's next status check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    /**
     * Downloaded reports are read from the reports folder in the app's cache.
     */
    private fun cardFile(name: String) = File(app.cacheDir, "reports/$name").readText()

    @Test
    fun theSettingsCardsRowOpensTheCardsScreenAndBackReturnsToTheSettings() {
        signIn()
        waitForText("Start a new chat")
        // The overflow menu has no text, so it is clicked through its content description.
        compose.onNode(hasContentDescription("More")).performSemanticsAction(SemanticsActions.OnClick)
        click("Settings")
        click("Cards")
        waitForText("Your cards")
        click("Back")
        // "Orchestration" is a settings text, so seeing it proves Back returned to the settings
        // and not to the chat.
        waitForText("Orchestration")
    }

    @Test
    fun dashboardShowsTheWalletAndSelectsAnotherCard() {
        openCards {
            // Pulls the KYC URL out of the JSON by plain text search, taking what follows "url":"
            // up to the next quote. Fetching it completes the check before two cards are issued,
            // with openings of 5 and 20.
            URL(api("POST", "api/wallet/kyc/session").substringAfter("\"url\":\"").substringBefore('"')).readText()
            issueCard()
            issueCard("20")
        }
        // The 5 USD card is shown first. 216.28 USDT is 250.00 less 9.36 for it and 24.36 (4.36
        // fee plus 20 opening) for the second card.
        waitForText("Balance 5.00 USD · pending 0.00")
        listOf("Holder ann · e-mail ann@example.com", "Status approved · verified", "Order issue_fee 9.36 USD · paid",
            "Opening balance 5.00 USD", "216.28 USDT · 1000.000000 TRX", "Issue quote: fee 4.36, total 9.36 USD",
            "SBP not verified · rate 95.00 RUB").forEach(::waitForText)
        // Index 1 is the second clickable masked card row; requiring a click action leaves out
        // other texts that contain the mask.
        compose.onAllNodes(hasText("•••• ", substring = true) and hasClickAction())[1].performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Balance 20.00 USD")
        waitForText("Opening balance 20.00 USD")
    }

    @Test
    fun selectingAnotherCardHidesTheFirstCardsDetailsAndCode() {
        openCards { issueCard(); issueCard("20") }
        click("Show card details")
        waitForText("PAN 400012")
        click("Wallet code")
        waitForText("(wallet_provisioning), valid 300 s")
        compose.onAllNodes(hasText("•••• ", substring = true) and hasClickAction())[1].performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Balance 20.00 USD")
        // Details and codes belong to one card, so switching cards must clear both.
        assertFalse(shows("PAN 400012") || shows("(wallet_provisioning)"))
    }

    /** Whether [text] shows inside the dialog that holds the field [fieldId], not only on the screen behind it. */
    private fun saidInDialog(fieldId: String, text: String) = compose.onAllNodes(
        hasText(text) and hasAnyAncestor(hasScrollAction() and hasAnyDescendant(hasContentDescription(fieldId)))
    ).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun loadAndSwapDialogsSayARefusedAmount() {
        openCards { issueCard() }
        click("Load card")
        // An amount of 0 is refused, and the error must appear inside the dialog rather than only
        // behind it.
        type("cards.load.amount", "0")
        click("Load")
        waitFor { saidInDialog("cards.load.amount", "Card load failed") }
        click("Close")
        click("Dismiss")
        click("Swap TRX to USDT")
        type("cards.swap.amount", "5000")
        click("Swap")
        waitFor { saidInDialog("cards.swap.amount", "Could not submit the swap") }
    }

    @Test
    fun savesTheCardEmailThenIssuesAVirtualCard() {
        openCards()
        click("Issue a virtual card (9.36 USD, opening 5)")
        // An address without "@" must be rejected with a message before the card is issued.
        type("cards.email", "ann-at-example")
        click("Save and issue")
        waitForText("Enter a valid e-mail address")
        type("cards.email", "ann@example.com")
        click("Save and issue")
        waitForText("Card is being issued.")
        // 240.64 USDT is 250.00 less the 9.36 issue total.
        waitForText("Balance 5.00 USD")
        waitForText("240.64 USDT")
    }

    @Test
    fun identityCheckOpensItsPageAndRefreshes() {
        openCards()
        // A new account starts at not_started. Verify identity moves it to pending and opens the
        // provider page in the browser.
        waitForText("Status not_started")
        click("Verify identity")
        waitForText("Status pending")
        val page = browsed()
        assertTrue(page, page.startsWith("${backend.baseUrl}/provider/kyc/"))
        // Fetching the page completes the check, as the user's visit would, so Refresh status then
        // reads approved.
        URL(page).readText()
        click("Refresh status")
        waitForText("Status approved · verified")
    }

    @Test
    fun freezesRevealsGivesCodesAndClosesACard() {
        openCards { issueCard() }
        click("Freeze")
        // settle waits for the status suffix and for the reload that the action started.
        settle("· Frozen")
        click("Wallet code")
        // A frozen card has no wallet code waiting; after Unfreeze the code is issued again.
        waitForText("No verification code is waiting")
        click("Unfreeze")
        settle("· Active")
        click("Wallet code")
        waitForText("(wallet_provisioning), valid 300 s")
        click("3-DS code")
        waitForText("(payment_3ds), valid 300 s")
        click("Show card details")
        waitForText("PAN 400012")
        click("Hide card details")
        compose.waitForIdle()
        assertFalse(shows("PAN 400012"))
        click("Close card")
        // Closing refunds the 5.00 opening balance less the 1.50 fee, which is 3.50.
        waitForText("Fee 1.50 USD · refund 3.50 USDT within minutes")
        click("Confirm close")
        waitForText("· Closed")
        // 240.64 + 3.50 refunded = 244.14.
        waitForText("244.14 USDT")
    }

    @Test
    fun loadsACardAfterTheRussianIntro() {
        // The language is switched before the screen opens. Only the intro texts are checked in
        // Russian; the other labels asserted here stay in English.
        openCards { issueCard(); russian() }
        click("Load card")
        waitForText("Как пополнить карту")
        click("Не сейчас")
        compose.waitForIdle()
        // Not now closes the intro without opening the amount form, and the intro appears again on
        // the next Load card.
        assertFalse(shows("Как пополнить карту") || shows("Amount, USD"))
        click("Load card")
        click("Продолжить")
        type("cards.load.amount", "20")
        // Total 20.80 = 20.00 + 0.30 fee + 0.50 gas; the USDT balance then falls from 240.64 to
        // 219.84, and the card goes from 5 to 25.00.
        waitForText("Card gets 20.00 · fee 0.30 · gas 0.50 · total 20.80 USDT")
        click("Load")
        waitForText("Card load requested. Funding can take a few minutes.")
        settle("Balance 25.00 USD")
        waitForText("219.84 USDT")
        click("Load card")
        waitForText("Amount, USD")
        // Once continued, the intro no longer appears, and Load card goes straight to the amount
        // form.
        assertFalse(shows("Как пополнить карту"))
    }

    @Test
    fun createsTheCardAccountSwapsTrxAndWithdrawsUsdt() {
        openCards()
        click("Create card account")
        settle("Card account is ready.")
        compose.onNode(hasContentDescription("Copy card account")).performSemanticsAction(SemanticsActions.OnClick)
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied account must be a 34-character string that starts with T and uses the base58
        // alphabet.
        assertTrue(copied, copied.matches(Regex("T[1-9A-HJ-NP-Za-km-z]{33}")))
        click("Swap TRX to USDT")
        // The default quote fits the whole 1000 TRX: 1000 × 0.12 = 120.00, less 1.20 = 118.80. For
        // 500 it becomes 60.00 less 0.60 = 59.40.
        waitForText("Receive ≈ 118.80 USDT (min 118.21) · fee 1.20 · rate 0.12")
        type("cards.swap.amount", "500")
        waitForText("Receive ≈ 59.40 USDT")
        click("Swap")
        waitForText("Swap completed: received 59.40 USDT")
        // 250.00 + 59.40 = 309.40 USDT, with 500 TRX left.
        settle("309.40 USDT · 500.000000 TRX")
        click("Withdraw USDT")
        type("cards.withdraw.amount", "100")
        type("cards.withdraw.address", "T123")
        click("Send")
        // "T123" is not accepted as a destination, so nothing is sent.
        waitForText("Enter a valid TRON destination address")
        type("cards.withdraw.address", copied)
        // 100 less 1.50 in fees leaves 98.50 for the recipient; the balance drops by the full 100,
        // from 309.40 to 209.40.
        waitForText("Fees 1.50 · recipient receives 98.50 USDT")
        click("Send")
        waitForText("Withdrawal submitted. It arrives after TRON confirmation.")
        waitForText("209.40 USDT")
    }

    @Test
    fun showsInsightsAndDownloadsStatementsAndTheLetter() {
        openCards {
            issueCard()
            // The card id is the first "id" number in the list JSON; a 20 USD top-up is then made
            // on that card.
            val id = Regex("\"id\":(\\d+)").find(api("GET", "api/wallet/cards"))!!.groupValues[1]
            api("POST", "api/wallet/cards/$id/topup", """{"amount":"20"}""")
        }
        click("Spending insights")
        // The two movements are the 5.00 opening and the 20.00 load, 25.00 in total.
        waitForText("Cards: 2 movements, 25.00 USD")
        click("Close")
        click("Reports")
        // Reports default to today in UTC at both ends, so file names read
        // statement_<today>_<today>.
        val today = LocalDate.now(ZoneOffset.UTC)
        waitForText("2 card movements from $today to $today.")
        click("Statement CSV")
        waitForText("Saved statement_${today}_$today.csv")
        assertTrue(cardFile("statement_${today}_$today.csv").contains(",Card load,20.00"))
        click("Statement PDF")
        waitForText("Saved statement_${today}_$today.pdf")
        assertTrue(cardFile("statement_${today}_$today.pdf").run { startsWith("%PDF-1.4") && contains("Card load  20.00 USD") })
        click("Verification letter")
        waitForText("Saved verification-letter.pdf")
        assertTrue(cardFile("verification-letter.pdf").contains("Account verification letter"))
        // Setting the end date to yesterday gives a range that ends before it starts. The file
        // name takes the from and to dates as typed, and the CSV holds only its header.
        type("cards.reports.to", today.minusDays(1).toString())
        click("Statement CSV")
        waitForText("Saved statement_${today}_${today.minusDays(1)}.csv")
        assertEquals("date,card,description,amount\n", cardFile("statement_${today}_${today.minusDays(1)}.csv"))
    }

    @Test
    fun showsTariffsAndOpensTheCardsWebsite() {
        openCards()
        click("Tariffs")
        waitForText("Visa virtual: issue fee 4.36 USD, opening balance 5")
        waitForText("Visa Platinum: virtual 25.00 USD, physical 65.00 USD, SBP minimum 5000.00 RUB")
        click("Close")
        click("Open cards website")
        assertEquals("https://web.wallet-host.example/cards", browsed())
        russian()
        // In Russian the button first asks for confirmation, and a different site opens.
        click("Open cards website")
        click("Продолжить")
        assertEquals("https://web.cardservice.example/cards", browsed())
    }

    @Test
    fun topsUpThroughSbpFromTheMinimumWithCancelAndPayment() {
        openCards {
            issueCard()
            // Requests SBP verification, then fetches the provider page for the test user, which
            // completes it.
            api("POST", "api/wallet/cards/sbp/kyc")
            api("GET", "provider/sbp-kyc/ann")
        }
        click("Top up via SBP")
        waitForText("SBP verified · min 5000.00 RUB")
        type("cards.sbp.amount", "4999")
        compose.waitForIdle()
        // 4999 is below the 5000 minimum, so no quote appears.
        assertFalse(shows("Quote:"))
        type("cards.sbp.amount", "5000")
        // 5000 / 95.00 = 52.63 USDT.
        waitForText("Quote: 5000.00 RUB → 52.63 USDT at 95.00")
        click("Continue")
        // The card gets 51.84 of the 52.63. After payment its balance is 5.00 + 51.84 = 56.84.
        waitForText("Order status pending · card gets 51.84 USDT")
        click("Cancel order")
        // Waits until the cancelled order's panel is gone before continuing again.
        compose.waitUntil(5_000) { compose.waitForIdle(); !shows("Order status") }
        click("Continue")
        waitForText("Order status pending")
        payShownQr()
        waitForText("SBP payment completed. Card topped up.")
        waitForText("Balance 56.84 USD")
    }

    @Test
    fun cancellingTheSbpOrderEndsItsPoll() {
        openCards {
            issueCard()
            api("POST", "api/wallet/cards/sbp/kyc")
            api("GET", "provider/sbp-kyc/ann")
        }
        click("Top up via SBP")
        type("cards.sbp.amount", "5000")
        click("Continue")
        waitForText("Order status pending")
        click("Cancel order")
        // After the cancel, the next poll may still send its request; the test lets that happen
        // and checks that its reply does not bring the order back.
        waitFor { !shows("Order status") }
        // The poll's next turn: its status request, then time for a reply to reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Confirms the poll's request did reach the backend, so the check below covers its reply.
        waitFor { backend.requests.any { it.startsWith("GET api/wallet/cards/sbp/order/") } }
        // A real sleep gives a reply arriving on a network thread time to post back before the
        // screen is checked.
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertFalse(shows("Order status") || shows("Check SBP"))
    }

    @Test
    fun passesSbpVerificationAndIssuesAPhysicalPlatinumCard() {
        openCards()
        click("Visa Platinum")
        click("Verify for SBP")
        URL(browsed()).readText()
        click("Refresh SBP status")
        waitForText("SBP verified")
        listOf("cards.plat.name" to "Ann Lee", "cards.plat.phone" to "+70000000000", "cards.plat.country" to "ru",
            "cards.plat.city" to "Kazan", "cards.plat.address" to "1 Main St").forEach { (field, text) -> type(field, text) }
        click("Issue physical (65.00 USD)")
        // Without a postal code the issue is refused, and the message names the missing field.
        waitForText("Shipping address is incomplete: postal_code")
        type("cards.plat.postal", "420000")
        click("Issue physical (65.00 USD)")
        waitForText("Pay 6269.04 RUB by QR:")
        waitForText("Issue status awaiting_payment")
        payShownQr()
        waitForText("Issue status issued")
        waitForText("· physical · active")
    }

    @Test
    fun aPushNotificationOpensTheCardsScreen() {
        signIn()
        waitForText("Start a new chat")
        // The messaging service is built directly and given a data message with the route "cards";
        // the notification it posts is read back next.
        Robolectric.buildService(PushMessagingService::class.java).get()
            .onMessageReceived(RemoteMessage.Builder("app@fcm").addData("route", "cards").build())
        // The newest notification's content intent is what a tap would send, and its saved intent
        // is delivered to the activity.
        val tap = app.getSystemService(NotificationManager::class.java)!!.let { shadowOf(it).allNotifications.last().contentIntent }
        push(shadowOf(tap).savedIntent)
        waitForText("Your cards")
        click("Back")
        waitForText("Start a new chat")
    }

    @Test
    fun theCardsPushStaysBehindThePaywall() {
        backend.paid = false
        signIn()
        waitForText("Subscription Required")
        push(Intent(compose.activity, MainActivity::class.java).putExtra("push_route", "cards"))
        compose.waitForIdle()
        assertFalse(shows("Your cards"))
        // The push route is consumed here, since the paywall kept the screen from using it.
        AndroidPushRouter.consume()
    }
}
