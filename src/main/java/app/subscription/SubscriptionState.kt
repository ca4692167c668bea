/*
 * Subscription status; UNKNOWN until storage or customer info decides it.
 */
package app.subscription

enum class SubscriptionState {
    UNKNOWN,
    SUBSCRIPTION,
    FREE_USER
}
