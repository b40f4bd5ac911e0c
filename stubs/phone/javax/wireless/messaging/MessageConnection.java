// Stand-in for the Wireless Messaging API interface (JSR 120), which MicroEmulator lacks:
// only the members the game's SMS sender calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
