// Stand-in for Google Play's in-app billing, which is not rebuilt here. The store holds no
// purchase of this app, so it refuses every consume: the app is unpaid.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** The purchases that the store holds for this app: none. */
    public static final Set<String> ownedPurchases = new HashSet<>();

    public static int consumePurchase(String purchaseToken) {
        return ownedPurchases.remove(purchaseToken)
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
