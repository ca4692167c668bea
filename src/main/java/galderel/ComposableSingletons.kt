/*
 * Keeps one reusable composable lambda that draws a back-arrow icon.
 */
package galderel

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    /**
     * The onPrimary tint makes it legible on primary-colored backgrounds; "Back" is the label read
     * by accessibility services.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ArrowBack, "Back",
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }
}
