package com.jaldavia.app.model;

import androidx.annotation.Keep;

/**
 * Reply of the flood depth request. No caller reads a member of it yet.
 */
@Keep
public class FlashFloodWaterDepthResponse {
}
