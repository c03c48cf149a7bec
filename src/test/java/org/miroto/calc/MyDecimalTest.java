package org.miroto.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks MyDecimal's four operations at precision 10, including a subtraction whose first operand
 * has more fraction digits, a division cut to ten digits, and a division of the no-argument value.
 */
public class MyDecimalTest {

	@Test
	public void arithmetic() throws Exception {
		MyDecimal.setPrecision(10);
		assertEquals("10.25", new MyDecimal("9.5").add(new MyDecimal("0.75")).toString());
		assertEquals("0.05", new MyDecimal("1.25").subtract(new MyDecimal("1.2")).toString());
		assertEquals("-3.75", new MyDecimal("1.5").multiply(new MyDecimal("-2.5")).toString());
		assertEquals("0.3333333333", new MyDecimal("1").divide(new MyDecimal("3")).toString());
		assertEquals("0", new MyDecimal().divide(new MyDecimal("2")).toString());
	}
}
