// Stand-in for the promotion library's model (infoplaza.network.billing.paywall), not served here:
// a promotion shows the offering [offeringId] on the trigger [action] from [startDate] through
// [endDate] (none: no end), at most [maxShownCount] times.
package infoplaza.network.billing.paywall

import kotlinx.datetime.Instant

class Promotion(
    val name: String,
    val action: String,
    val offeringId: String,
    val startDate: Instant,
    val endDate: Instant?,
    val maxShownCount: Int,
)
