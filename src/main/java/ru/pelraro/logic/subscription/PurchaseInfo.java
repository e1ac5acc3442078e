package ru.pelraro.logic.subscription;

/**
 * A subscription the user has bought: its product id and when it was bought (ms since epoch).
 */
public class PurchaseInfo {

    private final String productId;
    private final long purchaseTime;

    public PurchaseInfo(String productId, long purchaseTime) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{productId='" + productId + "', purchaseTime=" + purchaseTime + '}';
    }
}
