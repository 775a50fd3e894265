/* Test-only switch of the SMS billing stand-in (stubs/org/microemu/cldc/sms/Connection.java). */
package org.microemu.cldc.sms;

public class Billing {
	public static void paid(boolean on) {
		Connection.paid = on;
	}
}
