package unnamed;

/**
 * Sends the purchase SMS in the background; the callback hears how it ended.
 */
public final class ResourceLoader {
    PurchaseListener callback;

    public void setCallback(PurchaseListener callback) {
        this.callback = callback;
    }

    public void load(String text, String address, long retries) {
        // retries is cast to int, so a value beyond the int range wraps.
        new Thread(new SmsSender(this, address, text, (int) retries)).start();
    }
}
