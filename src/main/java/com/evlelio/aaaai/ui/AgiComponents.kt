/*
 * Shared Compose pieces for the app's list and settings screens: a hairline divider, a letter
 * avatar, a search box, a card that groups rows, a section label, and two row kinds. AgiNavRow and
 * AgiToggleRow differ only in what they pass to the private AgiRow: a colour, an interaction
 * Modifier, and a trailing slot. AgiRow lays out the icon, the title column and that slot, then an
 * optional indented hairline. Every colour comes from BrandPalette, so a palette change restyles
 * all of these pieces together.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Padding inside a drawer list row. */
internal val DrawerPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)

/** A 0.5dp divider starting [leadingIndent] from the left edge. */
@Composable
fun AgiHairline(leadingIndent: Dp) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = leadingIndent)
            .height(0.5.dp)
            .background(BrandPalette.divider)
    )
}

/** A round badge with the name's first letter. */
@Composable
fun AgiAvatar(name: String, size: Dp) {
    Box(
        Modifier
            .size(size)
            .background(BrandPalette.mist, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // Font size scales with the badge: a 40dp avatar gets 16.8sp text. An empty name gives an
        // empty take(1), so the badge shows no letter.
        Text(name.take(1).uppercase(), color = BrandPalette.paper, fontSize = (size.value * 0.42f).sp)
    }
}

/** A one-line search box with a placeholder while empty. */
@Composable
fun AgiSearchField(query: String, onQueryChange: (String) -> Unit, modifier: Modifier = Modifier, placeholder: String) {
    Row(
        modifier
            .height(42.dp)
            .background(BrandPalette.surfaceRaised, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description. The 2dp end padding sits
        // inside the 17dp size and shrinks the drawn glyph.
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(17.dp).padding(end = 2.dp), tint = BrandPalette.textTertiary)
        // The Box stacks the placeholder and the field at the same start point, so the field's
        // text and cursor draw over the placeholder.
        Box(Modifier.padding(start = 8.dp).fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            if (query.isEmpty()) Text(placeholder, color = BrandPalette.textTertiary, style = MaterialTheme.typography.bodyMedium)
            // The field shows only query. The caller must feed each edit back through
            // onQueryChange into query, or typing will not change the text.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = BrandPalette.paper),
                cursorBrush = SolidColor(BrandPalette.paper),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/** A rounded card holding rows, as the settings screen groups them. */
@Composable
fun AgiGroup(content: @Composable ColumnScope.() -> Unit) {
    // Clipping comes before the background, so the fill and any row ripples stay inside the card's
    // rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(BrandPalette.cardShape)
            .background(BrandPalette.surfaceRaised),
        content = content
    )
}

/** A small upper-case heading above a group. */
@Composable
fun AgiSectionLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = BrandPalette.textTertiary,
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}

/**
 * A row in a group: icon, title, optional subtitle and value, and a chevron. With no onClick the
 * row is read-only.
 */
@Composable
fun AgiNavRow(
    title: String,
    icon: ImageVector,
    subtitle: String? = null,
    value: String? = null,
    onClick: (() -> Unit)?,
    showDivider: Boolean = true,
    showChevron: Boolean = true,
    destructive: Boolean = false
) {
    // One colour tints both the icon and the title in AgiRow, so a destructive row shows both in
    // the danger colour.
    val color = if (destructive) BrandPalette.danger else BrandPalette.paper
    // A null onClick gives a plain Modifier, so a read-only row has no ripple and no click
    // semantics.
    AgiRow(title, icon, subtitle, color, showDivider, if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier) {
        value?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = BrandPalette.textSecondary) }
        // The chevron needs both flags, so a read-only row never shows one, even when showChevron
        // is true.
        if (showChevron && onClick != null) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = BrandPalette.textTertiary, modifier = Modifier.size(18.dp))
        }
    }
}

/** A row in a group with a switch; tapping anywhere on the row flips it. */
@Composable
fun AgiToggleRow(
    title: String,
    subtitle: String? = null,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    showDivider: Boolean = true
) {
    // The toggle sits on the whole row with the switch role, and each tap passes !checked to
    // onCheckedChange.
    val toggle = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
    AgiRow(title, icon, subtitle, BrandPalette.paper, showDivider, toggle) {
        // With a null onCheckedChange the Switch only displays state. The row's toggleable is then
        // the single handler, so one tap is never handled twice.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = BrandPalette.success)
        )
    }
}

@Composable
private fun AgiRow(
    title: String,
    icon: ImageVector,
    subtitle: String?,
    color: androidx.compose.ui.graphics.Color,
    showDivider: Boolean,
    action: Modifier,
    trailing: @Composable () -> Unit
) {
    // The action Modifier comes before the padding, so the padded area is part of the tap target
    // too.
    Row(
        Modifier
            .fillMaxWidth()
            .then(action)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        // The weight gives the title column all leftover width, which pushes the trailing content
        // to the end edge.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, color = color)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = BrandPalette.textSecondary) }
        }
        trailing()
    }
    // The 48dp indent is 16dp padding plus the 20dp icon plus 12dp spacing, so the line starts
    // under the title text.
    if (showDivider) AgiHairline(leadingIndent = 48.dp)
}
