// Stand-in for the Wireless Messaging API interface (JSR 120), which MicroEmulator lacks:
// only the members the game's SMS sender calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String addr);
}
