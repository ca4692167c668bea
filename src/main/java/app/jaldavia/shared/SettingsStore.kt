package app.jaldavia.shared

import android.content.Context
import android.content.SharedPreferences

object SettingsStore {

  private lateinit var context: Context

  // waits until the context is injected, till then using it leads to a crash
  private val singleton: SharedPreferences by lazy { context.getSharedPreferences("generic_settings", Context.MODE_PRIVATE)
  }

  fun getAdFreePrice():String? {
    return singleton.getString("ad_free_price", null)
  }
  /**
   * Call this before the first get or set. The lazy preferences read context only once, so
   * initializing again after first use keeps the original file.
   */
  fun initialize(context: Context) {
    this.context = context
  }
  fun setAdFreePrice(value: String?) {
    // A null value removes the entry, so getAdFreePrice returns null again. apply() writes in the
    // background.
    singleton.edit().putString("ad_free_price", value).apply()
  }

}
