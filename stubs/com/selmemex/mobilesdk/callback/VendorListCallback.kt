// Stand-in for the selmemex consent SDK's vendor-list callback (the SDK core is not in the project).
package com.selmemex.mobilesdk.callback

import com.selmemex.mobilesdk.ConsentChoices
import com.selmemex.mobilesdk.model.VendorList

interface VendorListCallback {
    fun onResult(vendorList: VendorList?, errorCode: ConsentChoices?)
}
