// Stand-in for the selmemex consent SDK's configuration callback (the SDK core is not in the project).
package com.selmemex.mobilesdk.callback

import com.selmemex.mobilesdk.ConsentChoices
import com.selmemex.mobilesdk.model.configuration.Configuration

interface ConfigurationCallback {
    fun onResult(config: Configuration?, errorCode: ConsentChoices?)
}
