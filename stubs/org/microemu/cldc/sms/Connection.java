/*
 * Billing stand-in for the premium-SMS service: the connection MicroEmulator's ConnectorImpl
 * opens for "sms://" (it looks up org.microemu.cldc.<scheme>.Connection), with only what
 * GameCanvas.sendSms calls. It answers unpaid: every send throws an IOException. Only test code
 * switches it to paid (through the package-private field below).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
	static boolean paid;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setAddress(String address) {
			}

			public void setPayloadText(String data) {
			}
		};
	}

	public void send(Message msg) throws IOException {
		if (!paid)
			throw new IOException("unpaid");
	}

	public void close() {
	}
}
