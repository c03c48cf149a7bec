/*
 * Checked exception that only carries a message, passed to Exception.
 */
package org.miroto.calc;

class BadFormulaException extends Exception {

	public BadFormulaException(String msg) {
		super(msg);
	}

}
