/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no package registry serves: only the
 * members that GameCanvas calls.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
