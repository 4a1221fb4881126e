/* Stand-in for the channel SDK's paid order. */
package com.taltevel.helper.callback;

public class PayInfo {
    private final String amount;
    private final String productId;
    private final String orderId;
    private final String productName;
    private final String attach;

    public PayInfo(String amount, String productId, String orderId, String productName, String attach) {
        this.amount = amount;
        this.productId = productId;
        this.orderId = orderId;
        this.productName = productName;
        this.attach = attach;
    }

    public String getAmount() { return amount; }
    public String getProductId() { return productId; }
    public String getOrderId() { return orderId; }
    public String getProductName() { return productName; }
    public String getAttach() { return attach; }
}
