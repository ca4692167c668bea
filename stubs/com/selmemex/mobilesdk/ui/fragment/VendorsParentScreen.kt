// Stand-in for the selmemex consent SDK's vendors page (the SDK core is not in the project): the
// vendors with consent switches; a name opens what the vendor asks for.
package com.selmemex.mobilesdk.ui.fragment

import android.widget.LinearLayout
import com.selmemex.mobilesdk.ConsentSession
import com.selmemex.mobilesdk.screen.HomeScreenNavigationListener

class VendorsParentScreen : PreferenceListScreen() {

    override fun fillList(list: LinearLayout) {
        val vendors = ConsentSession.getVendorList()?.vendors ?: return
        addHeader(list, ConsentSession.getLocalization()?.vendors)
        vendors.forEach { vendor ->
            addRow(list, vendor.name, 0, vendor.id in ConsentSession.getVendorConsents(),
                { ConsentSession.setVendorConsent(vendor.id, it) }) {
                (activity as? HomeScreenNavigationListener)?.onVendorDetailsOpened(vendor.id, 0)
            }
        }
    }

    fun startingState() {
        showList()
        (activity as? HomeScreenNavigationListener)?.onVendorDetailsClosed()
    }

    fun onPurposeAcceptedNotifyVendorListScreen(id: Int?, listOf: Int?) = showList()

    fun onVendorAcceptedNotifyVendorListScreen(id: Int?) = showList()
}
