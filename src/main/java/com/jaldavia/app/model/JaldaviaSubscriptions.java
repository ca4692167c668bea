package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Body of a subscriptions update: the places to alert for lightning and for warnings.
 */
@Keep
public class JaldaviaSubscriptions {

    public List<Subscription> flash;

    public List<Subscription> warning;
}
