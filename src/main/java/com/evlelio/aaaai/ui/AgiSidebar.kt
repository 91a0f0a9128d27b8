/*
 * Builds the navigation drawer content: a search field with a new-chat button, a scrolling list of
 * destinations and chat history, and two footer rows for the agent link and the account. The
 * search text is local remembered state that filters the incoming chats by title, and the filtered
 * list is split into two sections for the lazy list. Every action goes out through callbacks, so
 * the caller owns navigation, selection and chat data. The sidebar only reads currentChatId to
 * highlight one row, and labels switch to Russian when uiLang is "ru".
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlelio.aaaai.data.api.ChatSession

/**
 * The only state kept here is the search query. A caller refreshes the list or the highlighted row
 * by recomposing with new chats or a new currentChatId.
 */
@Composable
fun AgiSidebarContent(
    chats: List<ChatSession>,
    currentChatId: Int?,
    login: String,
    activeExperts: Int,
    agentConnected: Boolean,
    uiLang: String,
    onNewChat: () -> Unit,
    onSelectChat: (Int) -> Unit,
    onExperts: () -> Unit,
    onMemories: () -> Unit,
    onWorldState: () -> Unit,
    onLiveSessions: () -> Unit,
    onSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This uses remember, not rememberSaveable, so the query survives recomposition but resets to
    // empty when the sidebar leaves composition or is recreated.
    var query by remember { mutableStateOf("") }
    // This is recomputed only when chats or query change. A blank query such as "  " returns the
    // original list unfiltered. Otherwise it matches a case-insensitive substring of the title, so
    // "rep" matches "Weekly Report".
    val filtered = remember(chats, query) {
        if (query.isBlank()) chats else chats.filter { it.title.contains(query, ignoreCase = true) }
    }
    // The first five chats form the "today" section, the rest go under "earlier".
    val today = filtered.take(5)
    // The split follows list order, not dates. With 7 matches, today holds items 0–4 and earlier
    // holds 5–6. With 3 matches, earlier is empty and its section is skipped.
    val earlier = filtered.drop(5)
    // This exact login marks guest mode, which drives both the "Guest" name and the "Offline" plan
    // label in the account row.
    val isOffline = login == "offline@local"
    val displayName = when {
        isOffline -> "Guest"
        login.substringBefore("@").isBlank() -> "You"
        else -> login.substringBefore("@").replaceFirstChar { it.uppercase() }
    }

    // statusBarsPadding keeps the header below the status bar, and the final spacer does the same
    // for the navigation bar at the bottom.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BrandPalette.ink)
            .statusBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the field take all the width left over by the fixed 42dp button and
            // the 10dp gap.
            AgiSearchField(
                query = query,
                onQueryChange = { query = it },
                modifier = Modifier.weight(1f),
                placeholder = if (uiLang == "ru") "Поиск" else "Search",
            )
            // clip comes before background and clickable, so both the fill and the touch ripple
            // follow the 12dp rounded corners.
            Box(
                Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(BrandPalette.surfaceRaised)
                    .clickable(onClick = onNewChat),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Edit,
                    contentDescription = "New chat",
                    modifier = Modifier.size(19.dp),
                    tint = BrandPalette.paper,
                )
            }
        }

        // weight(1f) gives the list only the space between the header and the footer. The footer
        // rows stay pinned while the chats scroll.
        LazyColumn(Modifier.weight(1f)) {
            item {
                // The destinations block is the list's first item, so it scrolls away with the
                // chats. The helper's result is invoked with this item scope.
                SidebarDestinationsItem(
                    uiLang = uiLang,
                    activeExperts = activeExperts,
                    onExperts = onExperts,
                    onMemories = onMemories,
                    onWorldState = onWorldState,
                    onLiveSessions = onLiveSessions,
                )(this)
            }
            if (today.isNotEmpty()) {
                item { SidebarTodayLabelItem(uiLang)(this) }
                // Chat ids are item keys, so they must be unique across both sections together.
                // LazyColumn rejects duplicate keys, and a chats list repeating an id would fail
                // here.
                items(today, key = { it.id }) { chat ->
                    SidebarChatRow(chat, chat.id == currentChatId) { onSelectChat(chat.id) }
                }
            }
            if (earlier.isNotEmpty()) {
                item { SidebarPreviousLabelItem(uiLang)(this) }
                items(earlier, key = { it.id }) { chat ->
                    SidebarChatRow(chat, chat.id == currentChatId) { onSelectChat(chat.id) }
                }
            }
            // This also shows when chats itself is empty and the query is blank, so an empty
            // history still gets a placeholder.
            if (filtered.isEmpty()) {
                item {
                    EmptyChatsPlaceholder(
                        uiLang = uiLang,
                        query = remember(query) { mutableStateOf(query) },
                    )(this)
                }
            }
        }

        AgiHairline(leadingIndent = 0.dp)
        // Both footer rows open settings through the same onSettings callback. The agent row only
        // displays the link status.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onSettings)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(Icons.Default.Terminal, contentDescription = null, modifier = Modifier.size(20.dp), tint = BrandPalette.paper)
            Text(
                text = if (uiLang == "ru") "Системный агент" else "System Agent",
                modifier = Modifier.weight(1f),
                color = BrandPalette.paper,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A 7dp dot uses the success colour when the agent is connected and the tertiary text
            // colour otherwise.
            Box(
                Modifier
                    .size(7.dp)
                    .background(if (agentConnected) BrandPalette.success else BrandPalette.textTertiary, CircleShape),
            )
            Text(
                text = if (agentConnected) (if (uiLang == "ru") "Вкл" else "On") else (if (uiLang == "ru") "Не связан" else "Not linked"),
                color = BrandPalette.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        AgiHairline(leadingIndent = 0.dp)
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onSettings)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AgiAvatar(displayName, size = 36.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(displayName, color = BrandPalette.paper, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
                // Any login other than the offline one is labelled "Pro". No other account data is
                // consulted.
                Text(if (isOffline) "Offline" else "Pro", color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            Icon(Icons.Default.Settings, contentDescription = "Settings", modifier = Modifier.size(20.dp), tint = BrandPalette.textSecondary)
        }
        Spacer(Modifier.navigationBarsPadding())
    }
}

/**
 * This draws one tappable row with an optional trailing value. A null value shows nothing, but an
 * empty string still adds an empty Text. The 52dp hairline indent roughly matches the title start:
 * 16dp padding, plus the 21dp icon, plus the 14dp gap, is 51dp.
 */
@Composable
internal fun SidebarDestination(
    icon: ImageVector,
    title: String,
    value: String?,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp), tint = BrandPalette.paper)
        Text(title, color = BrandPalette.paper, style = MaterialTheme.typography.bodyLarge)
        // The weighted spacer pushes the optional value to the right edge, however short the title
        // is.
        Spacer(Modifier.weight(1f))
        if (value != null) Text(value, color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodySmall)
    }
    AgiHairline(leadingIndent = 52.dp)
}

/**
 * This is a small, medium-weight, letter-spaced caption used as a section header in the lazy list.
 */
@Composable
internal fun SidebarSectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = BrandPalette.textTertiary,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium, letterSpacing = 0.6.sp),
    )
}

/**
 * The padding before clip leaves an 8dp margin around the highlight. The padding after clickable
 * makes the whole padded area tappable. Only the selected row gets the raised background.
 */
@Composable
internal fun SidebarChatRow(chat: ChatSession, selected: Boolean, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) BrandPalette.surfaceRaised else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = chat.title,
            color = BrandPalette.paper,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The preview line appears only when firstMessage is non-null and not blank, so rows with
        // and without a preview differ in height.
        chat.firstMessage?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                color = BrandPalette.textTertiary,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
