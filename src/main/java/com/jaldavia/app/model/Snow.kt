package com.jaldavia.app.model

import androidx.annotation.Keep

/**
 * Reply of the snow widget request. No caller reads a member of it yet.
 */
@Keep
class Snow
