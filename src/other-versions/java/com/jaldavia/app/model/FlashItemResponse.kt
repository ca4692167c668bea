/*
 * Response wrapper holding a list of flash items, empty by default, plus metadata.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep

@Keep
class FlashItemResponse
{
    var count = 0
    var pulse: List<FlashItem> = emptyList()
    var publishDate: Long? = null
    var status: String? = null
    var type: String? = null
}
