package com.jaldavia.app.model

import androidx.annotation.Keep

/**
 * A device's subscription to an alerts service; the server's reply adds the serviceId.
 */
@Keep
class ServiceSubscription(
    val serviceName: String,
    val registrationId: String,
    val deviceName: String,
    val osVersion: String
) {
    val serviceId: String = ""
}
