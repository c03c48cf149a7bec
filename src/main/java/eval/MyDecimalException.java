/*
 * Checked arithmetic error; divide throws it when dividing by zero.
 */
package eval;

class MyDecimalException extends Exception{

	public MyDecimalException(String s) {
		super(s);
	}
    
}
