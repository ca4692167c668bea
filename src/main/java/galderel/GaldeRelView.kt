/*
 * Renders a card that lists four apps, each shown as a tappable row that passes its store URL to a
 * callback from the caller. GaldeRelPage builds the card and calls the private AppEntry once per
 * app, with inset dividers between rows. AppEntry loads its icon and strings from resources and
 * lays out the icon, a title and description column, and an "open" label. No state is kept here,
 * and opening the link is left entirely to openPlayStore.
 */
package galderel

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import spacing.HorizontalGap
import spacing.HorizontalSpacer
import spacing.VerticalSpacer

/**
 * The whole row is one click target, so a tap anywhere on it, including the trailing label, calls
 * openPlayStore with this entry's url. The icon has a null content description, so only the texts
 * are announced.
 */
@Composable
private fun AppEntry(
    @DrawableRes iconRes: Int,
    @StringRes titleRes: Int,
    @StringRes descRes: Int,
    url: String,
    openPlayStore: (url: String) -> Unit
) {
    // clickable comes before padding, so the 8dp padding counts as part of the touch and ripple
    // area.
    Row(
        modifier = Modifier
            .clickable { openPlayStore(url) }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(56.dp),
        )
        HorizontalSpacer()
        // weight(1f) gives this column the width left over after the fixed 56dp icon and the
        // label. Long descriptions then wrap instead of pushing the label off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(titleRes),
                fontWeight = FontWeight.Medium,
            )
            VerticalSpacer()
            Text(
                text = stringResource(descRes),
                color = Color(0xFF797D80),
                fontSize = 14.sp
            )
        }
        HorizontalGap()
        // background comes before padding, so the rounded fill surrounds the text plus 8dp on
        // every side, which makes a pill-shaped label.
        Text(
            text = stringResource(R.string.open_full_upper),
            modifier = Modifier
                .background(color = Color(0xFFEEEEF0), shape = RoundedCornerShape(16.dp))
                .padding(8.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun GaldeRelPage(openPlayStore: (url: String) -> Unit) {
    Box {
        // The modifier order matters. The outer 16dp padding gives the card its margin, and shadow
        // and background share the 8dp rounded shape so the shadow follows the corners. The inner
        // 8dp padding then insets the rows.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .shadow(8.dp, RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppEntry(
                R.drawable.img_icon_buienradar,
                R.string.app_buienradar,
                R.string.app_buienradar_desc,
                "https://play.google.com/store/apps/details?id=com.xs2theworld.weeronline",
                openPlayStore
            )

            // The 76dp start inset skips the row's 8dp padding and 56dp icon, plus 12dp more. The
            // line therefore begins near the text column instead of under the icon.
            Divider(
                modifier = Modifier.padding(
                    start = 76.dp,
                )
            )

            AppEntry(
                R.drawable.img_icon_buienalarm,
                R.string.app_buienalarm,
                R.string.app_buienalarm_desc,
                "https://play.google.com/store/apps/details?id=org.yoki.android.buienalarm",
                openPlayStore
            )
            Divider(
                modifier = Modifier.padding(
                    start = 76.dp,
                )
            )

            AppEntry(
                R.drawable.img_icon_meteograms,
                R.string.app_meteograms,
                R.string.app_meteograms_desc,
                "https://play.google.com/store/apps/details?id=com.jaldavia.flash",
                openPlayStore
            )
            Divider(
                modifier = Modifier.padding(
                    start = 76.dp,
                )
            )

            // This is the last entry, so no divider follows it and the card ends on the row
            // itself.
            AppEntry(
                R.drawable.ic_icon_moopmoop,
                R.string.app_moopmoop,
                R.string.app_moopmoop_desc,
                "https://play.google.com/store/apps/details?id=nl.infoplazamobility.moopmoop",
                openPlayStore
            )
        }
    }
}
