/*
 * Holds a list of SKU strings, kept intact by @Keep.
 */
package com.jaldavia.app.subscriptions.billing;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SkuListResponse {

	public List<String> sku = null;

}
