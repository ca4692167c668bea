// Stand-in for the selmemex consent SDK's consent callback (the SDK core is not in the project).
package com.selmemex.mobilesdk.callback

import com.selmemex.mobilesdk.ConsentChoices

interface ConsentCallback {
    /**
     * consentGiven is true once the choice is stored; errorCode is null then.
     */
    fun onConsentResult(consentGiven: Boolean, errorCode: ConsentChoices?)
}
