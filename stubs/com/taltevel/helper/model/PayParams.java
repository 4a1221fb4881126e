/* Stand-in for the channel SDK's order to pay. */
package com.taltevel.helper.model;

public class PayParams {
    public final String amount, coustomInfo, productName, productId, productDesc, goodsNum;
    public String notifyUrl;
    public int payChannel;

    public PayParams(String amount, String coustomInfo, String productName, String productId,
            String productDesc, String goodsNum) {
        this.amount = amount;
        this.coustomInfo = coustomInfo;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
    }

    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }
    public void setPayChannel(int payChannel) { this.payChannel = payChannel; }
}
