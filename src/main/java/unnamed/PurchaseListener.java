package unnamed;

/**
 * Told how a purchase ended.
 */
public interface PurchaseListener {
    void onSuccess();

    void onFailure();
}
