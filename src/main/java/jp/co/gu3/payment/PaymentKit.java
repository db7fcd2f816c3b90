package jp.co.gu3.payment;

import com.android.vending.billing.InAppBillingService;

import jp.co.gu3.SendLogKit;

/**
 * The library's side of the store's in-app billing.
 */
public class PaymentKit {

    /**
     * Consumes the verified order at the store and logs the store's answer, as an error when the
     * store refuses it.
     */
    public static void consumeProduct(String orderId) {
        int response = InAppBillingService.consumePurchase(orderId);
        SendLogKit.postLog("consume " + orderId, String.valueOf(response), "paymentkit.PaymentKit.consumeProduct",
                response == InAppBillingService.BILLING_RESPONSE_RESULT_OK ? 1 : 3);
    }
}
