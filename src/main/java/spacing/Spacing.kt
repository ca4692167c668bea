package spacing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Space between an icon and its text in a row: 12dp, so text after a 56dp icon in a row padded
 * 8dp starts 76dp in.
 */
@Composable
fun HorizontalSpacer() {
    Spacer(Modifier.width(12.dp))
}

/**
 * Space between two lines of text in a column.
 */
@Composable
fun VerticalSpacer() {
    Spacer(Modifier.height(4.dp))
}

/**
 * Gap before a trailing element of a row.
 */
@Composable
fun HorizontalGap() {
    Spacer(Modifier.width(8.dp))
}
