/*
 * Draws the cards and wallet screen from AgiCardsViewModel's state flows and turns most buttons
 * into view-model calls, mostly through small action classes. Every flow is collected once at the
 * top. Local remember flags decide which full-screen pane is drawn over the scrolling column in
 * the same Box: the Russian top-up intro or one of the dialogs. Two verification links open in the
 * browser as soon as they appear and are then cleared through the view model. The private helpers
 * at the end give rows, buttons, fields and panes one look.
 */
package com.evlelio.aaaai.ui

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

/** The cards and wallet screen: cards, card account, SBP, Visa Platinum, reports. */
@Composable
fun AgiCardsScreen(onBack: () -> Unit) {
    // The app's language lives in the activity's MainViewModel.
    val uiLang by viewModel<MainViewModel>(LocalContext.current as ViewModelStoreOwner).uiLang.collectAsState()
    // Like MainActivity's, a factory of its own hands this app to the view model.
    val viewModel: AgiCardsViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory(LocalContext.current.applicationContext as Application)
    )
    // Only the exact code "ru" counts as a Russian interface. It is passed to the load, insights
    // and website actions.
    val isRuUi = uiLang == "ru"
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current

    val cards by viewModel.cards.collectAsState()
    val orders by viewModel.orders.collectAsState()
    // Read so that a new selection recomposes; selectedCard itself reads the flows' values.
    viewModel.selectedCardId.collectAsState().value
    // Null when no card is selected; the whole per-card block below is then hidden.
    val selected = viewModel.selectedCard
    val transactions by viewModel.transactions.collectAsState()
    val kyc by viewModel.kyc.collectAsState()
    val kycUrl by viewModel.kycUrl.collectAsState()
    // Kept as a State rather than a delegated value, so CopyAddressAction receives the State
    // itself and not a copy of its value.
    val address = viewModel.address.collectAsState()
    val availableUSDT by viewModel.availableUSDT.collectAsState()
    // Kept as a State for the same reason: SwapAction is handed the State, not a number.
    val availableTRX = viewModel.availableTRX.collectAsState()
    val availableUSDC by viewModel.availableUSDC.collectAsState()
    val holder by viewModel.holder.collectAsState()
    val email by viewModel.email.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val notice by viewModel.notice.collectAsState()
    val reveal by viewModel.reveal.collectAsState()
    val otp by viewModel.otp.collectAsState()
    val issueQuote by viewModel.issueQuote.collectAsState()
    val product by viewModel.product.collectAsState()
    val topupQuote by viewModel.topupQuote.collectAsState()
    val closeQuote by viewModel.closeQuote.collectAsState()
    val swapQuote by viewModel.swapQuote.collectAsState()
    val swapStatus by viewModel.swapStatus.collectAsState()
    val withdrawQuote by viewModel.withdrawQuote.collectAsState()
    val spendInsights by viewModel.spendInsights.collectAsState()
    val reports by viewModel.reports.collectAsState()
    val reportsFrom by viewModel.reportsFrom.collectAsState()
    val reportsTo by viewModel.reportsTo.collectAsState()
    val reportsNote by viewModel.reportsNote.collectAsState()
    val programStatus by viewModel.programStatus.collectAsState()
    // A State, because SbpTopupClick and SbpButtonLabel take the State object. The same holds for
    // sbpMapping below.
    val sbpStatus = viewModel.sbpStatus.collectAsState()
    val sbpQuote by viewModel.sbpQuote.collectAsState()
    val sbpOrder by viewModel.sbpOrder.collectAsState()
    val sbpMapping = viewModel.sbpMapping.collectAsState()
    val sbpError by viewModel.sbpError.collectAsState()
    val sbpKycUrl by viewModel.sbpKycUrl.collectAsState()
    val platinumOrder by viewModel.platinumOrder.collectAsState()
    val platinumStatus by viewModel.platinumStatus.collectAsState()

    // These flags and drafts use remember, not rememberSaveable. An open pane and any typed text
    // are lost when the activity is recreated.
    val showEmailDialog = remember { mutableStateOf(false) }
    val emailDraft = remember { mutableStateOf("") }
    val showLoadDialog = remember { mutableStateOf(false) }
    val loadAmount = remember { mutableStateOf("") }
    val showRUIntro = remember { mutableStateOf(false) }
    val ruIntroOpensWeb = remember { mutableStateOf(false) }
    val showCloseConfirm = remember { mutableStateOf(false) }
    val copied = remember { mutableStateOf(false) }
    val showSwapDialog = remember { mutableStateOf(false) }
    val swapAmount = remember { mutableStateOf("") }
    val showWithdrawDialog = remember { mutableStateOf(false) }
    val withdrawAmount = remember { mutableStateOf("") }
    val withdrawAddress = remember { mutableStateOf("") }
    val showAnalyticsDialog = remember { mutableStateOf(false) }
    val showReportsDialog = remember { mutableStateOf(false) }
    // Name of the last saved report, or null. It is set from the callback's it?.name, so a null
    // result clears it.
    val downloaded = remember { mutableStateOf<String?>(null) }
    val showTariffsDialog = remember { mutableStateOf(false) }
    val showSbpTopupDialog = remember { mutableStateOf(false) }
    val sbpAmount = remember { mutableStateOf("") }
    val showPlatinumDialog = remember { mutableStateOf(false) }
    val platName = remember { mutableStateOf("") }
    val platPhone = remember { mutableStateOf("") }
    val platCountry = remember { mutableStateOf("") }
    val platCity = remember { mutableStateOf("") }
    val platPostal = remember { mutableStateOf("") }
    val platAddress = remember { mutableStateOf("") }

    // System back calls onBack even while a pane is open. The panes have no back handling of their
    // own.
    BackHandler(onBack = onBack)
    // A verification link opens in the browser once.
    LaunchedEffect(kycUrl) { kycUrl?.let { runCatching { uriHandler.openUri(it) }; viewModel.clearKycUrl() } }
    // Clearing sets the key back to null. That reruns the effect, but the let then does nothing.
    LaunchedEffect(sbpKycUrl) { sbpKycUrl?.let { runCatching { uriHandler.openUri(it) }; viewModel.clearSBPKycUrl() } }

    // systemBarsPadding keeps both the column and the overlay panes clear of the system bars.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("Back") }
                Text("Cards", style = MaterialTheme.typography.titleLarge, color = BrandPalette.paper)
            }
            if (loading) Line("Loading…")
            // clearError is reachable only from this button. The dialogs show the same error
            // without a dismiss button.
            error?.let { Line(it, BrandPalette.danger); TextButton(onClick = viewModel::clearError) { Text("Dismiss") } }
            notice?.let { Line(it); TextButton(onClick = viewModel::clearNotice) { Text("OK") } }

            Section("Your cards")
            // The selected card gets a dot by id comparison. The status falls back to the raw
            // value: statusNormalized null with status "ACTIVE" shows "•••• 1234 · ACTIVE".
            cards.forEach { card ->
                val mark = if (card.id == selected?.id) "● " else ""
                Line("$mark•••• ${card.last4.orEmpty()} · ${card.statusNormalized ?: card.status.orEmpty()}",
                    modifier = Modifier.clickable { viewModel.selectCard(card) })
            }
            Line("Card •••• ${viewModel.last4 ?: "—"} · ${viewModel.cardStatus}")
            Line("Balance ${viewModel.balance} USD · pending ${viewModel.pending}")
            Line("Holder $holder · e-mail ${email.ifBlank { "not set" }}")
            orders.forEach { Line("Order ${it.kind.orEmpty()} ${it.amount.orEmpty()} USD · ${it.status.orEmpty()}") }
            if (selected != null) {
                // Case-insensitive substring test. "FROZEN" and "Frozen by user" both show
                // Unfreeze. A blank but non-null statusNormalized hides the raw status.
                val frozen = (selected.statusNormalized ?: selected.status).orEmpty().lowercase().contains("frozen")
                Action(if (frozen) "Unfreeze" else "Freeze", ToggleFreezeAction(viewModel))
                // ToggleRevealAction gets the current reveal value along with the view model.
                Action(if (reveal == null) "Show card details" else "Hide card details", ToggleRevealAction(reveal, viewModel))
                reveal?.let { Line("PAN ${it.pan.orEmpty()} · exp ${it.expiry.orEmpty()} · CVV ${it.cvv.orEmpty()}") }
                Action("Wallet code", FetchWalletProvisioningOtpAction(viewModel))
                Action("3-DS code", Fetch3dsOtpAction(viewModel))
                otp?.let {
                    // A missing expiresIn shows as 0 s.
                    Line("Code ${it.code.orEmpty()} (${it.kind.orEmpty()}), valid ${it.expiresIn ?: 0} s")
                    TextButton(onClick = viewModel::clearOTP) { Text("Hide code") }
                }
                // Besides the load dialog's flag and amount draft, this action gets both
                // Russian-intro flags. OpenCardsWebAction and RuIntroContinue get the same two
                // flags.
                Action("Load card", OpenLoadDialogAction(context, viewModel, isRuUi, ruIntroOpensWeb, showRUIntro, showLoadDialog, loadAmount))
                Action("Top up via SBP", SbpTopupAction(selected, viewModel, showSbpTopupDialog))
                Action("Close card", CloseCardAction(viewModel, showCloseConfirm))
                // The date is the first ten characters of createdAt. A shorter value is shown
                // whole, and a missing one as empty.
                transactions.forEach { Line("${it.createdAt.orEmpty().take(10)} ${it.description.orEmpty()} ${it.amount.orEmpty()} USD") }
            }
            Row(Modifier.semantics(properties = IssueCardSemantics)) {
                // The e-mail draft is seeded from the stored e-mail, so the field opens filled.
                // The issue request goes through that dialog's "Save and issue" button.
                Action("Issue a virtual card (${viewModel.issueTotal} USD, opening ${viewModel.openingBalance})") {
                    emailDraft.value = email
                    showEmailDialog.value = true
                }
            }
            // issueTotal is preferred, with total as the fallback.
            issueQuote?.let { Line("Issue quote: fee ${it.issueFee.orEmpty()}, total ${it.issueTotal ?: it.total.orEmpty()} ${it.ccy.orEmpty()}") }

            Section("Identity check")
            // A null kyc shows "unknown". The verified mark comes from isKYCVerified, not from the
            // status text.
            Line("Status ${kyc?.status ?: "unknown"}${if (viewModel.isKYCVerified) " · verified" else ""}")
            if (!viewModel.isKYCVerified) Action("Verify identity", viewModel::startKYC)
            Action("Refresh status", viewModel::refreshKYC)

            Section("Card account")
            // A blank address offers account creation instead of the address row.
            if (address.value.isBlank()) {
                Action("Create card account", EnsureCardAccountAction(viewModel))
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Line(address.value, modifier = Modifier.weight(1f))
                    // CopyIcon reads the same copied flag that CopyAddressAction receives.
                    IconButton(onClick = CopyAddressAction(clipboard, address, copied)) { CopyIcon(copied) }
                }
            }
            Line("$availableUSDT USDT · ${availableTRX.value} TRX · $availableUSDC USDC")
            Action("Swap TRX to USDT", SwapAction(viewModel, availableTRX, swapAmount, showSwapDialog))
            swapStatus?.let { Line("Swap ${it.status.orEmpty()}: received ${it.received.orEmpty()} USDT") }
            Action("Withdraw USDT", OpenWithdrawDialogAction(viewModel, showWithdrawDialog, withdrawAmount, withdrawAddress))

            Section("More")
            Action("Spending insights", AnalyticsAction(viewModel, isRuUi, showAnalyticsDialog))
            Action("Reports", ReportsAction(viewModel, showReportsDialog))
            Action("Tariffs", TariffsAction(showTariffsDialog))
            // this here is the Column's ColumnScope, handed to the action along with the intro
            // flags.
            Action("Open cards website", OpenCardsWebAction(context, viewModel, isRuUi, this, ruIntroOpensWeb, showRUIntro, uriHandler))

            Section("Visa Platinum")
            // Only kyc.verified == true counts as verified; a null status or null kyc shows "not
            // verified".
            Line("SBP ${if (sbpStatus.value?.kyc?.verified == true) "verified" else "not verified"} · rate ${sbpStatus.value?.rate?.rate.orEmpty()} RUB")
            // With no program status, no Platinum rows are drawn.
            programStatus?.cards.orEmpty().forEach { Line("Platinum ${it.masked.orEmpty()} · ${it.kind.orEmpty()} · ${it.status.orEmpty()}") }
            Action("Visa Platinum", PlatinumAction(showPlatinumDialog))
        }

        // Drawn after the column inside the same Box, so it covers the screen. Its empty
        // pointerInput works like CardsDialog's.
        if (showRUIntro.value) {
            Column(
                Modifier.fillMaxSize().background(BrandPalette.ink).pointerInput(Unit) {}.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
            ) {
                Text("Как пополнить карту", style = MaterialTheme.typography.titleLarge, color = BrandPalette.paper)
                Line("Карта пополняется в USDT со счёта карты; курс и комиссии показаны до подтверждения.")
                // RuIntroContinue gets this@Box, both intro flags, and the load dialog's flag and
                // draft.
                AgiPrimaryButton("Продолжить", RuIntroContinue(context, viewModel, this@Box, showRUIntro, ruIntroOpensWeb, uriHandler, showLoadDialog, loadAmount))
                AgiSecondaryButton("Не сейчас", RuIntroDismiss(showRUIntro))
            }
        }

        // Each dialog is a pane drawn over the screen.
        if (showEmailDialog.value) CardsDialog("Card e-mail", EmailDialogDismiss(showEmailDialog), "Save and issue", SaveCardEmailAction(viewModel, emailDraft, showEmailDialog)) {
            Field("E-mail", emailDraft.value, "cards.email", EmailDraftChange(emailDraft))
            error?.let { Line(it, BrandPalette.danger) }
        }
        // topup reports through its callback, and only ok closes the pane. On failure the amount
        // stays and the error shows below.
        if (showLoadDialog.value) CardsDialog("Load card", { showLoadDialog.value = false }, "Load", {
            viewModel.topup(loadAmount.value) { ok -> if (ok) showLoadDialog.value = false }
        }) {
            // Each text change is stored and passed to fetchTopupQuote, partial input included.
            Field("Amount, USD", loadAmount.value, "cards.load.amount") { loadAmount.value = it; viewModel.fetchTopupQuote(it) }
            topupQuote?.let { Line("Card gets ${it.credited.orEmpty()} · fee ${it.fee.orEmpty()} · gas ${it.gas.orEmpty()} · total ${it.total.orEmpty()} USDT") }
            error?.let { Line(it, BrandPalette.danger) }
        }
        // The confirm hides the pane first, then calls closeCard, whose outcome is not awaited
        // here.
        if (showCloseConfirm.value) CardsDialog("Close card", { showCloseConfirm.value = false }, "Confirm close", {
            showCloseConfirm.value = false
            viewModel.closeCard()
        }) {
            // refund is nested and may be null; the refund amount then shows empty.
            closeQuote?.let { Line("Fee ${it.total.orEmpty()} USD · refund ${it.refund?.refund.orEmpty()} USDT ${it.refundEtaTypical.orEmpty()}") }
        }
        if (showSwapDialog.value) CardsDialog("Swap TRX to USDT", SwapDialogDismiss(showSwapDialog), "Swap", SwapTrxAction(viewModel, swapAmount, showSwapDialog)) {
            Field("TRX", swapAmount.value, "cards.swap.amount", SwapAmountChange(viewModel, swapAmount))
            swapQuote?.let { Line("Receive ≈ ${it.receiveEstimate.orEmpty()} USDT (min ${it.receiveMinimum.orEmpty()}) · fee ${it.fee.orEmpty()} · rate ${it.rate.orEmpty()}") }
            error?.let { Line(it, BrandPalette.danger) }
        }
        if (showWithdrawDialog.value) CardsDialog("Withdraw USDT", WithdrawDialogDismiss(showWithdrawDialog), "Send", SubmitWithdrawAction(viewModel, withdrawAmount, withdrawAddress, showWithdrawDialog)) {
            // Each withdraw field's handler also gets the other field's state.
            Field("USDT", withdrawAmount.value, "cards.withdraw.amount", WithdrawAmountChange(viewModel, withdrawAmount, withdrawAddress))
            Field("TRON address", withdrawAddress.value, "cards.withdraw.address", WithdrawAddressChange(viewModel, withdrawAddress, withdrawAmount))
            withdrawQuote?.let { Line("Fees ${it.totalFee.orEmpty()} · recipient receives ${it.recipientReceives.orEmpty()} USDT") }
            error?.let { Line(it, BrandPalette.danger) }
        }
        // analyticsLoading is collected inside this pane's content, so it is read only while the
        // pane is open.
        if (showAnalyticsDialog.value) CardsDialog("Spending insights", AnalyticsDialogDismiss(showAnalyticsDialog)) {
            if (viewModel.analyticsLoading.collectAsState().value) Line("Loading…")
            spendInsights?.insight?.let { Line(it.headline.orEmpty()); Line(it.summary.orEmpty()) }
            // A month with no total shows 0.0.
            spendInsights?.metrics?.months.orEmpty().forEach { Line("${it.label.orEmpty()}: ${it.total ?: 0.0}") }
        }
        if (showReportsDialog.value) CardsDialog("Reports", ReportsDialogDismiss(showReportsDialog)) {
            // The field text comes from the view model's flows, so typed text appears only after
            // the setter updates them.
            Field("From", reportsFrom, "cards.reports.from", SetReportsFrom(viewModel))
            Field("To", reportsTo, "cards.reports.to", viewModel::setReportsTo)
            Line(reportsNote)
            reports.forEach { item ->
                val format = if (item.docId.orEmpty().contains("CSV")) "csv" else "pdf"
                Action("${item.docId.orEmpty()} (${item.sizeBytes ?: 0} B)") { viewModel.downloadReport(format, item.docId) { downloaded.value = it?.name } }
            }
            // These three pass a null docId and differ only in format.
            Action("Statement PDF") { viewModel.downloadReport("pdf", null) { downloaded.value = it?.name } }
            Action("Statement CSV") { viewModel.downloadReport("csv", null) { downloaded.value = it?.name } }
            Action("Verification letter") { viewModel.downloadReport("letter", null) { downloaded.value = it?.name } }
            // downloaded lives at screen level, so the name survives closing and reopening this
            // pane.
            downloaded.value?.let { Line("Saved $it") }
            error?.let { Line(it, BrandPalette.danger) }
        }
        if (showTariffsDialog.value) CardsDialog("Tariffs", TariffsDialogDismiss(showTariffsDialog)) {
            product?.let { Line("${it.cardBrand.orEmpty()} ${it.cardNature.orEmpty()}: issue fee ${it.issueFee.orEmpty()} ${it.ccy.orEmpty()}, opening balance ${it.minOpeningBalance.orEmpty()}") }
            // Shown only when programStatus and its fees are both present.
            programStatus?.fees?.let {
                Line("Visa Platinum: virtual ${it.openVirtualCardFee.orEmpty()} USD, physical ${it.openPhysicalCardFee.orEmpty()} USD, SBP minimum ${it.minimumRechargeAmount.orEmpty()} RUB")
            }
        }
        if (showSbpTopupDialog.value) CardsDialog("Top up via SBP", DismissSbpTopupDialog(showSbpTopupDialog)) {
            // verified is true only when kyc.verified is true; null counts as not verified.
            val verified = sbpStatus.value?.kyc?.verified == true
            Line("SBP ${if (verified) "verified" else "not verified"} · min ${sbpStatus.value?.rate?.minFiatAmount.orEmpty()} RUB")
            if (!verified) Action("Verify for SBP", StartSbpKyc(viewModel))
            Field("Amount, RUB", sbpAmount.value, "cards.sbp.amount", QuoteSbpTopup(viewModel, sbpAmount))
            sbpQuote?.let { Line("Quote: ${it.fiatAmount.orEmpty()} RUB → ${it.cryptoAmount.orEmpty()} USDT at ${it.rate.orEmpty()}") }
            // Called, not passed as the content lambda: the class's compiled invoke is not the one a lambda call reaches.
            Button(onClick = SbpTopupClick(selected, viewModel, sbpStatus, sbpMapping, sbpAmount)) { SbpButtonLabel(sbpStatus, sbpMapping)(this) }
            sbpOrder?.let { Line("Order ${it.id.orEmpty()} · pay by QR:"); Line(it.qrUrl.orEmpty()) }
            // An order status row and a cancel button appear only while a mapping is present.
            sbpMapping.value?.let {
                Line("Order status ${it.status.orEmpty()} · card gets ${it.netAmount.orEmpty()} USDT")
                Action("Cancel order", CancelSbpTopup(sbpMapping, viewModel))
            }
            // SBP failures use their own sbpError, separate from error.
            sbpError?.let { Line(it, BrandPalette.danger) }
        }
        if (showPlatinumDialog.value) CardsDialog("Visa Platinum", DismissPlatinumDialog(showPlatinumDialog)) {
            // The verify button shows whenever verified is not true, including while the status is
            // unknown.
            if (sbpStatus.value?.kyc?.verified != true) Action("Verify for SBP", StartPlatinumSbpKyc(viewModel))
            Action("Refresh SBP status", LoadSbpStatus(viewModel))
            Action("Issue virtual (${programStatus?.fees?.openVirtualCardFee.orEmpty()} USD)", IssueVirtualSbp(viewModel))
            Field("Full name", platName.value, "cards.plat.name", PlatNameChanged(platName))
            Field("Phone", platPhone.value, "cards.plat.phone", PlatPhoneChanged(platPhone))
            Field("Country", platCountry.value, "cards.plat.country", PlatCountryChanged(platCountry))
            Field("City", platCity.value, "cards.plat.city", PlatCityChanged(platCity))
            Field("Postal code", platPostal.value, "cards.plat.postal", PlatPostalChanged(platPostal))
            Field("Address", platAddress.value, "cards.plat.address", PlatAddressChanged(platAddress))
            // IssuePhysicalSbp gets all six delivery drafts as States.
            Action(
                "Issue physical (${programStatus?.fees?.openPhysicalCardFee.orEmpty()} USD)",
                IssuePhysicalSbp(viewModel, platName, platPhone, platCountry, platCity, platPostal, platAddress)
            )
            platinumOrder?.let { Line("Pay ${it.fiatAmount.orEmpty()} RUB by QR:"); Line(it.qrUrl.orEmpty()) }
            // A blank platinumStatus hides the row.
            if (platinumStatus.isNotBlank()) Line("Issue status $platinumStatus")
            error?.let { Line(it, BrandPalette.danger) }
        }
    }
}

/**
 * The 12dp top padding sets each heading apart from the rows above it.
 */
@Composable
private fun Section(title: String) =
    Text(title, style = MaterialTheme.typography.titleMedium, color = BrandPalette.paper, modifier = Modifier.padding(top = 12.dp))

/**
 * Rows default to the secondary text colour; callers pass BrandPalette.danger for errors.
 */
@Composable
private fun Line(text: String, color: androidx.compose.ui.graphics.Color = BrandPalette.textSecondary, modifier: Modifier = Modifier) =
    Text(text, style = MaterialTheme.typography.bodyMedium, color = color, modifier = modifier)

/**
 * Every Action is a secondary button. Primary buttons appear only as a dialog's confirm and on the
 * intro pane.
 */
@Composable
private fun Action(text: String, onClick: () -> Unit) = AgiSecondaryButton(text, onClick)

/** A labelled text field inside a node described as [fieldId]. */
@Composable
private fun Field(label: String, value: String, fieldId: String, onValueChange: (String) -> Unit) =
    Column(Modifier.semantics { contentDescription = fieldId }) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = BrandPalette.textTertiary)
        // The field is fully controlled. A handler that does not store the text leaves the field
        // unchanged, and singleLine keeps input to one line.
        BasicTextField(
            value, onValueChange, singleLine = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            modifier = Modifier.fillMaxWidth().border(0.5.dp, BrandPalette.border, BrandPalette.smallShape).padding(12.dp)
        )
    }

/**
 * Without confirmText only Close is drawn, and onConfirm goes unused.
 */
@Composable
private fun CardsDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String? = null,
    onConfirm: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) = Column(
    // The pointer input keeps taps from reaching the screen below.
    Modifier.fillMaxSize().background(BrandPalette.ink).pointerInput(Unit) {}.verticalScroll(rememberScrollState()).padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp)
) {
    Text(title, style = MaterialTheme.typography.titleLarge, color = BrandPalette.paper)
    content()
    // Order inside each pane is title, content, the optional confirm, and Close last.
    if (confirmText != null) AgiPrimaryButton(confirmText, onConfirm)
    AgiSecondaryButton("Close", onDismiss)
}
