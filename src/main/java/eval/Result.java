package eval;

import java.util.Vector;

/**
 * A value computed from a formula, and the parser that computes it: + - * / with the usual
 * precedence, unary minus, parentheses, sin(), cos(), variables, and "name=formula" to set one.
 */
public class Result {
	/**
	 * The Variables that formulas read and '=' sets.
	 */
	static Vector vars = new Vector();
	private static String formula;
	private static int pos;
	private MyDecimal value;
	
	public Result(MyDecimal v) {
		value = v;
	}
	
	/**
	 * The value cut to the precision's digits after the point; readProfile reads it back with
	 * new MyDecimal(String).
	 */
	public String toString() {
		return value.normalizeToPrecision().toString();
	}
	
	/**
	 * Replaces the variable of the same name, else appends it.
	 */
	static void addVar(Variable v) {
		int i = indexOfVar(v.name);
		if (i >= 0)
			vars.setElementAt(v, i);
		else
			vars.addElement(v);
	}
	
	static int numberOfVars(boolean persistent) {
		int n = 0;
		for (int i = 0; i < vars.size(); i++)
			if (((Variable)vars.elementAt(i)).persistent == persistent)
				n++;
		return n;
	}
	
	public static Result Evaluate(String s) throws BadFormulaException {
		String name = null;
		int i = s.indexOf('=');
		if (i >= 0) {
			formula = s.substring(0, i);
			pos = 0;
			if (isLetter(peek()))
				name = name();
			if (name == null || peek() != 0)
				throw new BadFormulaException("bad variable name");
			s = s.substring(i + 1);
		}
		formula = s;
		pos = 0;
		if (peek() == 0)
			throw new BadFormulaException("empty formula");
		Result r = new Result(sum());
		if (peek() != 0)
			throw new BadFormulaException("unexpected " + peek());
		if (name != null)
			addVar(new Variable(name, r, false));
		return r;
	}
	
	private static int indexOfVar(String name) {
		for (int i = 0; i < vars.size(); i++)
			if (((Variable)vars.elementAt(i)).name.equals(name))
				return i;
		return -1;
	}
	
	private static boolean isLetter(char c) {
		c = Character.toLowerCase(c);
		return c >= 'a' && c <= 'z';
	}
	
	/**
	 * Skips spaces and gives the next character, or 0 at the end of the formula.
	 */
	private static char peek() {
		while (pos < formula.length() && formula.charAt(pos) == ' ')
			pos++;
		return (pos < formula.length()) ? formula.charAt(pos) : 0;
	}
	
	/**
	 * Reads letters and digits, lower-cased as Variable stores names.
	 */
	private static String name() {
		int start = pos;
		while (pos < formula.length() && (isLetter(formula.charAt(pos)) || Character.isDigit(formula.charAt(pos))))
			pos++;
		return formula.substring(start, pos).toLowerCase();
	}
	
	private static MyDecimal sum() throws BadFormulaException {
		MyDecimal x = product();
		for (char c = peek(); c == '+' || c == '-'; c = peek()) {
			pos++;
			x = (c == '+') ? x.add(product()) : x.subtract(product());
		}
		return x;
	}
	
	private static MyDecimal product() throws BadFormulaException {
		MyDecimal x = factor();
		for (char c = peek(); c == '*' || c == '/'; c = peek()) {
			pos++;
			if (c == '*')
				x = x.multiply(factor());
			else try{
				x = x.divide(factor());
			}catch (MyDecimalException e){
				throw new BadFormulaException(e.getMessage());
			}
		}
		return x;
	}
	
	private static MyDecimal factor() throws BadFormulaException {
		char c = peek();
		if (c == '-') {
			pos++;
			MyDecimal x = factor();
			x.reverse();
			return x;
		}
		if (c == '(') {
			pos++;
			return closed(sum());
		}
		if (c == '.' || Character.isDigit(c)) {
			int start = pos;
			int points = 0;
			for (; pos < formula.length() && (formula.charAt(pos) == '.' || Character.isDigit(formula.charAt(pos))); pos++)
				if (formula.charAt(pos) == '.')
					points++;
			if (points > 1 || pos - start == points)
				throw new BadFormulaException("bad number");
			return new MyDecimal(formula.substring(start, pos));
		}
		if (isLetter(c)) {
			String n = name();
			if ((n.equals("sin") || n.equals("cos")) && peek() == '(') {
				pos++;
				MyDecimal x = closed(sum());
				return n.equals("sin") ? x.sin() : x.cos();
			}
			int i = indexOfVar(n);
			if (i < 0)
				throw new BadFormulaException("unknown " + n);
			// A copy, so that unary minus leaves the variable as it is.
			return new MyDecimal(((Variable)vars.elementAt(i)).val.value);
		}
		throw new BadFormulaException((c == 0) ? "missing operand" : "unexpected " + c);
	}
	
	/**
	 * Takes the ')' that ends a parenthesis opened before x.
	 */
	private static MyDecimal closed(MyDecimal x) throws BadFormulaException {
		if (peek() != ')')
			throw new BadFormulaException("missing )");
		pos++;
		return x;
	}
}
