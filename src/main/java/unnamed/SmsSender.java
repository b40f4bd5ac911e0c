/*
 * Sends one text message to an SMS address on whatever thread runs it, then reports through the
 * ResourceLoader's callback, if set. Any exception either reports failure or hands the same text
 * and address back to the loader's load with one fewer retry.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the SMS asynchronously and retries on failure up to the number of
 * retries specified
 */
final class SmsSender implements Runnable {
    private final ResourceLoader sender;
    private final String text;
    private final String address;
    private final int retryCount;
    
    SmsSender(ResourceLoader sender, String address, String text, int retryCount) {
        this.sender = sender;
        this.address = address;
        this.text = text;
        this.retryCount = retryCount;
    }

    public final void run() {
        
        String addressFull = "sms://" + address;
        
        try {
            
            MessageConnection connection = (MessageConnection) Connector.open(addressFull);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(addressFull);
            message.setPayloadText(text);
            
            connection.send(message);
            connection.close();
            
            if(sender.callback != null) {
                sender.callback.onSuccess();
            }
        } catch(Exception ignored) {
            // The count falls by one per hand-off, so starting at 3 it is passed on as 2, then 1,
            // and only a failure at 1 reaches onFailure.
            if(retryCount == 1) {
                if(sender.callback != null) {
                    sender.callback.onFailure();
                }
            } else {
                sender.load(text, address, retryCount - 1);
            }
        }
    }
}
