package com.jaldavia.app.model

import androidx.annotation.Keep

/**
 * An alert topic of a service on the alerts server, e.g. "flash" or "splash".
 */
@Keep
class Topic(val id: String, val name: String)
