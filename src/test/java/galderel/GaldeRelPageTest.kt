/*
 * Shows GaldeRelPage in a test activity whose link callback starts an ACTION_VIEW intent, then
 * checks the app titles on screen and the intent that clicking a title sends.
 */
package galderel

import android.content.Intent
import android.net.Uri
import com.jaldavia.app.ComposeTestActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GaldeRelPageTest {

    @Test
    fun pageListsTheAppsAndAClickOpensTheirStorePage() {
        val activity = ComposeTestActivity.show { host ->
            GaldeRelPage { url -> host.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
        val titles = listOf(R.string.app_buienradar, R.string.app_buienalarm, R.string.app_meteograms, R.string.app_moopmoop)
            .map { activity.getString(it) }
        // Filtering the activity's texts down to the titles keeps their screen order, so the page
        // must show all four in exactly this order.
        assertEquals(titles, activity.texts().filter { it in titles })

        activity.click(activity.getString(R.string.app_meteograms))

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldavia.flash", intent.dataString)
    }
}
