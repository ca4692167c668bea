/*
 * Overall consent levels, each with a label used as its text form.
 */
package consent

enum class ConsentStatus(val label: String) {
    FULL("full"),
    PARTIAL("partial"),
    NO_CONSENT("no consent"),
    UNKNOWN("unknown"),
}
