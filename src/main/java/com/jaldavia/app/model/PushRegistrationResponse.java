package com.jaldavia.app.model;

import androidx.annotation.Keep;

@Keep
public class PushRegistrationResponse {

    /**
     * The subscriber id given by the push server.
     */
    public String id;
}
