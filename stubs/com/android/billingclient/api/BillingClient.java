/*
 * Stand-in for the store's billing service (not rebuilt): no purchase is ever made, every
 * purchase answers that the user did not pay.
 */
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public static int purchase(Activity activity, String sku) {
        return USER_CANCELED;
    }
}
