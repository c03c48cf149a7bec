/*
 * Checked exception with a message; divide throws it for a zero divisor.
 */
package org.miroto.calc;

class MyDecimalException extends Exception {

	public MyDecimalException(String msg) {
		super(msg);
	}

}
