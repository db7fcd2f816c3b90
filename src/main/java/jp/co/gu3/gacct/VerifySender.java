/*
 * Purchase-verification sender: once the gacct server reports success, it reads the coin balances
 * and transaction ID from the response and consumes the product through PaymentKit. It then builds
 * a VerifyData record, logs the outcome, and hands everything to a native onSucceeded. Failures
 * from AbstractSender's dispatch go straight to the native onFailure. The productId given to the
 * constructor is carried through unchanged into VerifyData.
 */
package jp.co.gu3.gacct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.gu3.SendLogKit;
import jp.co.gu3.payment.PaymentKit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class VerifySender extends AbstractSender {
    /**
     * Set only by the constructor, and copied into VerifyData.productId on success.
     */
    String productId = null;
    
    public VerifySender(int version, String apiUrl, String appCode,
                        ArrayList<BasicNameValuePair> urlParams, JSONObject jsonParams,
                        String productId)
    {
        super(version, apiUrl, appCode, urlParams, jsonParams);
        this.productId = productId;
    }

    @Override
    public void onSucceeded(JSONObject json) throws JSONException {
        // Each getString or getInt throws JSONException when its key is missing. AbstractSender
        // catches that and calls onFailure with status 500, so nothing below runs, including the
        // consume.
        String orderId = json.getString("success_transaction_id");
        final int currentFreeCoin = json.getInt("current_free_coin");
        final int currentPaidCoin = json.getInt("current_paid_coin");
        final int additionalFreeCoin = json.getInt("additional_free_coin");
        final int additionalPaidCoin = json.getInt("additional_paid_coin");
        
        // The product is consumed before the native callback is called, so it has already been
        // consumed even if that callback fails afterwards.
        PaymentKit.consumeProduct(orderId);
        
        VerifyData verifyData = new VerifyData();
        verifyData.productId = productId;
        verifyData.orderId = orderId;
        // 0: unknown, 1: first receipt, 2: duplicated receipt
        verifyData.successType = 0;
        // Maps the response to successType: no duplicate_receipt key gives 0, false gives 1, and
        // true gives 2.
        if(json.has("duplicate_receipt")){
            verifyData.successType = 1;
            if(json.getBoolean("duplicate_receipt")){
                verifyData.successType = 2;
            }
        }
        
        Map<String, String> logr = new HashMap<String, String>();
        logr.put("order_id", orderId);
        logr.put("current_free_coin", String.valueOf(currentFreeCoin));
        logr.put("current_paid_coin", String.valueOf(currentPaidCoin));
        logr.put("additional_free_coin", String.valueOf(additionalFreeCoin));
        logr.put("additional_paid_coin", String.valueOf(additionalPaidCoin));
        logr.put("verify_product_id", verifyData.productId);
        logr.put("verify_order_id", verifyData.orderId);
        SendLogKit.postLog(logr, "paymentkit.gacct.java.VerifySender.onSucceeded", 1);
        
        // Calls the native overload that takes the four coin counts and the VerifyData, not this
        // JSON overload.
        onSucceeded(currentFreeCoin, currentPaidCoin, additionalFreeCoin, additionalPaidCoin, verifyData);
    }

    @Override
    public native void onFailure(int status, String msg);

    public native void onSucceeded(int currentFreeCoin, int currentPaidCoin, 
            int additionalFreeCoin, int additionalPaidCoin, VerifyData userData);
}
