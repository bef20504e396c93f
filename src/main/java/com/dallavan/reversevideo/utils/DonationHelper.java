/*
 * Shows a donation prompt. Its donate button runs a purchase of DONATION_SKU through
 * BillingClient, then opens a second dialog that either thanks the user or says the purchase
 * failed, depending on whether the call returned OK.
 */
package com.dallavan.reversevideo.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.dallavan.reversevideo.R;

/**
 * Offers a donation through the store's billing and says how it went.
 */
public class DonationHelper {

    /**
     * The product id passed to the purchase. It is package-private, so other classes in utils can
     * read it.
     */
    static final String DONATION_SKU = "donation";

    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.donate_title)
                .setMessage(R.string.donate_message)
                .setPositiveButton(R.string.donate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is checked as soon as purchase returns, and only OK counts as
                        // paid.
                        boolean paid = BillingClient.purchase(activity, DONATION_SKU) == BillingClient.OK;
                        new AlertDialog.Builder(activity)
                                .setMessage(paid ? R.string.donate_thanks : R.string.donate_failed)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
