// Stand-in for the selmemex consent SDK's navigation listener (the SDK core is not in the
// project): the privacy manager's screens tell their host activity about detail views.
package com.selmemex.mobilesdk.screen

interface HomeScreenNavigationListener {
    fun onTabIndicatorChanged(firstTabSelected: Boolean)

    fun onVendorDetailsClosed()

    fun onPurposeDetailsClosed()

    fun onPurposeDetailsOpened(position: Int, vendorId: Int, position2: Int)

    fun onWaitAndOpenPurposeDetails(groupPosition: Int, leftPosition: Int, rightPosition: Int)

    fun onVendorDetailsOpened(groupPosition: Int, leftPosition: Int)
}
