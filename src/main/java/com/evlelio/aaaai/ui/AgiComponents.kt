package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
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
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(17.dp).padding(end = 2.dp), tint = BrandPalette.textTertiary)
        Box(Modifier.padding(start = 8.dp).fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            if (query.isEmpty()) Text(placeholder, color = BrandPalette.textTertiary, style = MaterialTheme.typography.bodyMedium)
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
