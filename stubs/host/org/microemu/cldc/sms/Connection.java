// Stand-in for the network's premium SMS billing. MicroEmulator opens "sms://..." through the class
// org.microemu.cldc.sms.Connection. Every send is counted; it is refused ("payment refused") unless a
// test has called setPaid(true) itself. Unpaid by default.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
    private static boolean paid;
    private static int sendCount;
    private static String lastAddress;
    private static String lastText;

    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    /** Sends tried so far, refused ones included. */
    public static synchronized int getSendCount() {
        return sendCount;
    }

    public static synchronized String getLastAddress() {
        return lastAddress;
    }

    public static synchronized String getLastText() {
        return lastText;
    }

    /** Unpaid again, nothing counted. */
    public static synchronized void reset() {
        paid = false;
        sendCount = 0;
        lastAddress = null;
        lastText = null;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new SmsConnection();
    }

    private static synchronized void sent(Sms sms) throws IOException {
        sendCount++;
        lastAddress = sms.address;
        lastText = sms.text;
        if (!paid) {
            throw new IOException("payment refused");
        }
    }

    private static final class SmsConnection implements MessageConnection {
        public Message newMessage(String type) {
            // Ignores the type and always gives a text message; the messaging API returns the kind
            // asked for, binary included.
            return new Sms();
        }

        public void send(Message msg) throws IOException {
            sent((Sms) msg);
        }

        public void close() {
        }
    }

    private static final class Sms implements TextMessage {
        String address;
        String text;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
