/*
 * Holds one Android Bundle and writes string entries into it by key.
 */
package bundle

import android.os.Bundle

internal class BundleBuilder {
    val bundle = Bundle()

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }
}
