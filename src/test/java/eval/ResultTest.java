/*
 * Calls Result.Evaluate directly and compares the string of each result. The tests cover
 * precedence, left-to-right order, unary minus, functions, letter case, assignment, cutting to
 * precision and the error messages. setUp resets the shared static state before every test:
 * precision 10, an empty variable list and a persistent pi.
 */
package eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class ResultTest {

	@Before
	public void setUp() {
		// As Eval.startApp does.
		MyDecimal.setPrecision(10);
		Result.vars.removeAllElements();
		Result.addVar(new Variable("pi", new Result(MyDecimal.PI()), true));
	}

	private static String eval(String formula) throws BadFormulaException {
		return Result.Evaluate(formula).toString();
	}

	@Test
	public void operatorsKeepPrecedenceAndGoLeftToRight() throws Exception {
		assertEquals("24", eval("2*3 + 4*5 - 6/3"));
		// Left to right, (7-2)-1 gives 4, where 7-(2-1) would give 6.
		assertEquals("4", eval("7-2-1"));
		assertEquals("2", eval("8/2/2"));
		assertEquals("-10", eval("-(2+3)*2"));
		assertEquals("6", eval("-2*-3"));
	}

	@Test
	public void mixedSignsWithALongerFirstFraction() throws Exception {
		assertEquals("0.05", eval("1.25-1.2"));
		assertEquals("-0.05", eval("-1.25+1.2"));
	}

	@Test
	public void functionsAndNamesIgnoreCase() throws Exception {
		assertEquals("1", eval("cos(0)"));
		// The sine comes out just under one half and is cut, not rounded, to ten digits.
		assertEquals("0.4999999999", eval("SIN(Pi/6)"));
	}

	@Test
	public void assignmentStoresOrReplacesAVariable() throws Exception {
		assertEquals("1.5", eval("Rate = 1.5"));
		eval("rate=2");
		assertEquals("3", eval("RATE+1"));
		// The second assignment replaced rate instead of adding a second one, so there is one
		// non-persistent variable beside the persistent pi.
		assertEquals(1, Result.numberOfVars(false));
		assertEquals(1, Result.numberOfVars(true));
		// Unary minus works on a copy of the value.
		assertEquals("-2", eval("-rate"));
		assertEquals("2", eval("rate"));
	}

	@Test
	public void valueIsCutToPrecisionWithoutRounding() throws Exception {
		MyDecimal.setPrecision(3);
		assertEquals("0.666", eval("2/3"));
	}

	@Test
	public void faultsBecomeShortMessages() {
		// In "1+2=3", the part before '=' starts with a digit, so no name is read and the formula
		// is refused before its right side is looked at.
		String[][] cases = {
			{"", "empty formula"},
			{"2+", "missing operand"},
			{"*2", "unexpected *"},
			{"2)", "unexpected )"},
			{"(1", "missing )"},
			{"1..2", "bad number"},
			{"foo+1", "unknown foo"},
			{"1+2=3", "bad variable name"},
			{"1/0", "divide by zero"},
		};
		for (int i = 0; i < cases.length; i++) {
			try {
				eval(cases[i][0]);
				// fail throws an AssertionError, which the catch below does not take, so a formula
				// that evaluates without error fails the test.
				fail(cases[i][0]);
			} catch (BadFormulaException e) {
				assertEquals(cases[i][0], cases[i][1], e.getMessage());
			}
		}
	}
}
