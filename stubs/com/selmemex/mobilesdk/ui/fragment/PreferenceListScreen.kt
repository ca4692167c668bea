// Part of the stand-in for the selmemex consent SDK (its screens are not in the project): a list of
// switches bound to the consent session, with one level of detail text in its place.
package com.selmemex.mobilesdk.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selmemex.mobilesdk.ConsentSession
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.styling.ViewStyler

abstract class PreferenceListScreen : BaseFragment() {
    companion object {
        const val LIST_PURPOSES = 0
        const val LIST_SPECIAL_FEATURES = 1
        const val LIST_FEATURES = 2
    }

    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_preference_list

    protected abstract fun fillList(list: LinearLayout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ConsentSession.getUiConfig()?.let { ViewStyler.applyBackgroundColor(view, it.backgroundColor) }
        showList()
    }

    /** Rebuilds the list from the session and shows it; nothing happens without a view. */
    protected fun showList() {
        val view = view ?: return
        val list = view.findViewById<LinearLayout>(R.id.pmPlListLayout)
        list.removeAllViews()
        fillList(list)
        list.visibility = View.VISIBLE
        view.findViewById<View>(R.id.pmPlDetailsTv).visibility = View.GONE
    }

    private fun showDetails(text: String) {
        val view = view ?: return
        view.findViewById<View>(R.id.pmPlListLayout).visibility = View.GONE
        view.findViewById<TextView>(R.id.pmPlDetailsTv).let {
            it.text = text
            ViewStyler.applyTextColor(it, ConsentSession.getUiConfig()?.paragraphFontColor)
            it.visibility = View.VISIBLE
        }
    }

    /** Back from the details to the list; returns whether details are still open (one level: never). */
    fun goBackFromDetails(): Boolean {
        showList()
        return false
    }

    fun goToPurposeDetails(id: Int, listOf: Int, position: Int) {
        val selection = ConsentSession.getPurposeSelection() ?: return
        val entry = when (listOf) {
            LIST_SPECIAL_FEATURES -> selection.specialFeatures.find { it.id == id }?.let { it.name to it.description }
            LIST_FEATURES -> selection.features.find { it.id == id }?.let { it.name to it.description }
            else -> selection.purposes.find { it.id == id }?.let { it.name to it.description }
        } ?: return
        showDetails("${entry.first}\n\n${entry.second.orEmpty()}")
    }

    fun goToVendorDetails(id: Int, listOf: Int) {
        val vendor = ConsentSession.getVendorList()?.vendors?.find { it.id == id } ?: return
        val texts = ConsentSession.getLocalization()
        val purposes = ConsentSession.getPurposeSelection()?.purposes.orEmpty()
        fun names(ids: List<Int>) = purposes.filter { it.id in ids }.joinToString("") { "\n• ${it.name}" }
        showDetails("${vendor.name}\n\n${texts?.vendorPurposes}${names(vendor.purposes)}\n\n" +
            "${texts?.vendorLegitimateInterests}${names(vendor.legIntPurposes)}")
    }

    protected fun addHeader(list: LinearLayout, text: String?) {
        val header = layoutInflater.inflate(R.layout.lr_privacy_manager_item_header, list, false) as TextView
        header.text = text
        ViewStyler.applyTextColor(header, ConsentSession.getUiConfig()?.tabTitleFontColor)
        list.addView(header)
    }

    /** A row with a switch when granted is not null; tapping the name opens the details. */
    protected fun addRow(list: LinearLayout, name: String, icon: Int, granted: Boolean?,
                         onChange: (Boolean) -> Unit, onOpen: () -> Unit) {
        val row = layoutInflater.inflate(R.layout.lr_privacy_manager_item_preference, list, false)
        row.findViewById<TextView>(R.id.pmItemNameTv).let {
            it.text = name
            it.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            ViewStyler.applyTextColor(it, ConsentSession.getUiConfig()?.paragraphFontColor)
            it.setOnClickListener { onOpen() }
        }
        row.findViewById<SwitchCompat>(R.id.pmItemSwitch).let {
            it.visibility = if (granted == null) View.GONE else View.VISIBLE
            it.isChecked = granted == true
            it.setOnCheckedChangeListener { _, checked -> onChange(checked) }
        }
        list.addView(row)
    }
}
