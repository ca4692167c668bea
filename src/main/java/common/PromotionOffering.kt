package common

import com.revenuecat.purchases.kmp.models.Offering

/**
 * The offering as a promotion: null when it has no package to sell.
 */
fun Offering.toPromotionOffering(): Offering? = takeIf { availablePackages.isNotEmpty() }
