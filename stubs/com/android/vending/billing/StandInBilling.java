// Stand-in for the Play store billing service: always answers unpaid; only a test may set it to paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

/**
 * There is no store here: no purchase exists and a purchase attempt ends unpaid. Only a test sets
 * paidForTest, from its own code.
 */
public class StandInBilling {

    private static boolean paidForTest = false;

    /**
     * A store purchase of one product (sku).
     */
    public static class Purchase {
        public final String sku;

        Purchase(String sku) {
            this.sku = sku;
        }
    }

    /**
     * The purchase owned for this sku, or null when unpaid.
     */
    public static Purchase getPurchase(Context context, String sku) {
        return paidForTest ? new Purchase(sku) : null;
    }

    /**
     * Offers the sku for sale. Returns the purchase, or null when the user did not pay.
     */
    public static Purchase launchPurchase(Activity activity, String sku) {
        return getPurchase(activity, sku);
    }
}
