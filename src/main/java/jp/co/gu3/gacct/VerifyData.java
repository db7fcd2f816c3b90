package jp.co.gu3.gacct;

/**
 * The verified purchase, handed to the engine with the coins.
 */
public class VerifyData {
    public String productId;
    public String orderId;
    /** 0: unknown, 1: first receipt, 2: duplicated receipt */
    public int successType;
}
