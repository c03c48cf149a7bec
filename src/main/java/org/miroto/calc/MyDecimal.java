/*
 * Signed decimal numbers of any length, held as one digit per byte, most significant first, with
 * ndot marking where the fraction starts and a boolean for the sign. Addition and subtraction pad
 * both operands to a shared layout and work digit by digit from the right. Multiplication sums
 * shifted single-digit products, and division is long division by repeated addition. The static
 * precision, shared by every instance, bounds division's fractional digits, truncation, PI and the
 * stopping term of sin and cos, which reduce their argument modulo 2π before summing Taylor terms.
 * Some private helpers normalize or pad their operands in place.
 */
package org.miroto.calc;

public class MyDecimal {
	private static final boolean POSITIVE = false;
	private static final boolean NEGATIVE = true;
	private static final String PI_STR = "3.14159265358979323846264338327950288419716939937510582097494459230781640628620899862803482534211706798214808651328230664709384460955058223172535940812848111745028410270193852110";
	/**
	 * Count of fractional digits; static, so one setting governs every instance.
	 */
	private static int precision = 20;

	private byte[] val; // arrays ordered so that val[0] * 10^val.length is highest exponent.
	private int ndot; //ndot is index into val array pointing 1 past decimal point.
	private int len; // allocated array is always at least as long as len.
	private boolean negative;

	public MyDecimal() {
		len = 0;
		ndot = 0;
		negative = POSITIVE;
	}

	/**
	 * Strips the point and a leading minus from the character bytes, then maps each remaining
	 * character to a digit by subtracting '0'; "-12.5" gives ndot 3, then 2 once the minus goes,
	 * and val [1,2,5].
	 */
	public MyDecimal(String s) {
		int len = s.length();
		byte[] b = s.getBytes();
		ndot = s.indexOf('.');

		if (ndot >= 0) {
			--len;
			System.arraycopy(b, ndot + 1, b, ndot, len - ndot);
		} else
			ndot = len;
		negative = false;
		if (b[0] == '-') {
			negative = true;
			--len;
			--ndot;
			System.arraycopy(b, 1, b, 0, len);
		}
		val = new byte[len];
		for (int i = 0; i < len; ++i) {
			val[i] = (byte) (b[i] - '0');
		}
		this.len = len;
	}

	public MyDecimal(MyDecimal md) {
		ndot = md.ndot;
		len = md.len;
		negative = md.negative;
		val = null;
		if (len > 0) {
			val = new byte[len];
			System.arraycopy(md.val, 0, val, 0, len);
		}
	}

	private MyDecimal(byte[] b, int llen, int dot, boolean sign) {
		val = new byte[llen];
		System.arraycopy(b, 0, val, 0, llen);
		len = llen;
		ndot = dot;
		negative = sign;
	}

	/**
	 * The first precision + 2 characters are "3." plus precision fractional digits.
	 */
	public static MyDecimal PI() {
		return new MyDecimal(PI_STR.substring(0, precision + 2));
	}

	public MyDecimal abs() {
		MyDecimal md = new MyDecimal(this);
		md.negative = POSITIVE;
		return md;
	}

	public MyDecimal add(MyDecimal b) {
		// Equal signs add magnitudes; otherwise the larger magnitude loses the smaller, since sub0
		// expects its receiver to be at least its argument.
		if (negative == b.negative)
			return add0(b, negative);
		else
			//signs differ.
			//if the abs value of receiver is greater than abs value of b, take sign of receiver
			//         otherwise take sign of b, or positive when they are equal
			//if a = 5, b = +-3, then take sign of a, 5-3 = +2, 5+-3= +2
			//if a = -5, b = +-3 then take sign of a and take b's sign for the other terms, 
			//          because -5--3=-5+3=-2 and -5-3=-8
			if (greater0(b))
				return sub0(b, negative);
			else
				return b.sub0(this, b.negative && b.greater0(this));
	}

	/**
	 * Pads both operands in place with a spare leading digit for the carry, then adds from the
	 * right; 9.5 + 0.75 pads to 0950 and 0075, sums to 1025 with ndot 2, giving 10.25. The sign
	 * argument only labels the result.
	 */
	private MyDecimal add0(MyDecimal b, boolean sign) {

		byte carry = 0;
		int xdot = (ndot > b.ndot ? ndot : b.ndot);
		int xlen = ((len - ndot) > (b.len - b.ndot) ? (len - ndot) : (b.len - b.ndot));
		int llen = xdot + xlen + 1;
		this.normalize2(xdot + 1, llen);
		b.normalize2(xdot + 1, llen);
		byte[] zval = new byte[llen];
		for (int i = llen - 1; i >= 0; --i) {
			byte temp = (byte) (val[i] + b.val[i] + carry);
			zval[i] = (byte) (temp % 10);
			carry = (byte) (temp / 10);
		}
		return new MyDecimal(zval, llen, 1 + xdot, sign);
	}

	/**
	 * fraction false appends an integer digit and moves the point right; true appends a fractional
	 * digit.
	 */
	private void addRight(byte n, boolean fraction) {
		byte[] b = new byte[len + 1];
		if (len != 0)
			System.arraycopy(val, 0, b, 0, len);
		b[len++] = n;
		if (!fraction)
			++ndot;
		val = b;
	}

	/**
	 * Truncates toward zero and keeps the sign: -3.7 gives -3.
	 */
	public MyDecimal beforePoint() {
		return new MyDecimal(val, ndot, ndot, negative);
	}

	/**
	 * Sums 1 − a²/2! + a⁴/4! … on the argument reduced modulo 2π; term holds a^i and den holds i!,
	 * grown by (i − 1)·i each step.
	 */
	public MyDecimal cos() {
		MyDecimal a = normalizeToPrecision().mod2PI();
		MyDecimal sum = new MyDecimal("1");
		MyDecimal delta = getDelta(precision);
		MyDecimal term = new MyDecimal("1");
		MyDecimal a2 = a.multiply(a);
		MyDecimal den = new MyDecimal("1");
		boolean sgn = NEGATIVE;
		try {
			for (int i = 2; true;) {
				term = term.multiply(a2);
				den = den.multiply(new MyDecimal(Integer.toString(i - 1))).multiply(
						new MyDecimal(Integer.toString(i)));
				MyDecimal quot = term.divide(den);
				quot.negative = sgn;
				sum = sum.add(quot);
				sgn = !sgn;
				i += 2;
				// greater0 compares magnitudes, so the loop ends once a term is no larger than
				// 10^-precision.
				if (!quot.greater0(delta))
					break;
			}
		} catch (Exception e) {
		}
		return sum;
	}

	/**
	 * Scales both operands by the larger fractional length so they become integers with the same
	 * ratio, then brings down one digit at a time; 1 / 0.25 becomes 100 / 25, giving digits 0, 0,
	 * 4 with ndot 3, i.e. 4.
	 */
	public MyDecimal divide(MyDecimal b) throws MyDecimalException {
		if (b.isZero())
			throw new MyDecimalException("divide by zero");
		MyDecimal rem = new MyDecimal();
		MyDecimal rez = new MyDecimal();
		int zdot, xlen;
		xlen = ((len - ndot) > (b.len - b.ndot) ? (len - ndot) : (b.len - b.ndot));
		MyDecimal sa = shift(xlen); // create integer version of both numbers.
		MyDecimal sb = b.shift(xlen);

		while (true) {
			boolean done = sa.isZero() && sa.ndot <= 0;
			// once the dividend digits are used up, go on only while there is a remainder and precision left
			if (done && (rem.isZero() || rez.len - rez.ndot >= precision))
				break;
			// Past the last dividend digit a zero is brought down and the quotient digit goes
			// after the point.
			if ((sa.isZero() && sa.ndot <= 0)) {
				rem.addRight((byte) 0, false);
				zdot = 1;
			} else {
				rem.addRight(sa.val[0], false);
				sa.removeLeft(1);
				zdot = 0;
			}
			byte cnt = 0;
			MyDecimal rem1 = new MyDecimal();
			MyDecimal sbx = new MyDecimal(sb);
			// Counts how many times sb fits in rem, 0 to 9; rem1 ends as the largest multiple not
			// above rem, or empty when cnt is 0.
			while (!sbx.greater0(rem)) {
				rem1 = sbx;
				sbx = sbx.add0(sb, false);
				++cnt;
			}
			rez.addRight(cnt, zdot != 0);
			rem = rem.sub0(rem1, false);
		}

		rez.negative = this.negative != b.negative;

		return rez;

	}

	/**
	 * Builds 10^-precision, e.g. 0.001 for 3; precision must be at least 1.
	 */
	public static MyDecimal getDelta(int precision) {
		byte[] b = new byte[precision];
		for (int i = 0; i < precision; ++i)
			b[i] = 0;
		b[precision - 1] = 1;
		return new MyDecimal(b, precision, 0, POSITIVE);
	}

	public static int getPrecision() {
		return precision;
	}

	/**
	 * Compares magnitudes only and returns false on equality; normalizing both in place first
	 * makes ndot the count of significant integer digits, so 12.5 beats 9.99 on 2 versus 1.
	 */
	private boolean greater0(MyDecimal md) {
		normalize();
		md.normalize();

		if (ndot > md.ndot) {
			return true;
		} else if (ndot < md.ndot) {
			return false;
		} else {
			for (int i = 0; i < len; ++i) {
				if (i >= md.len) {
					return true;
				} else if (val[i] > md.val[i]) {
					return true;
				} else if (val[i] < md.val[i]) {
					return false;
				}
			}
		}
		return false;
	}

	public boolean isZero() {
		for (int i = 0; i < len; ++i)
			if (val[i] != 0)
				return false;
		return true;
	}

	/**
	 * Subtracts divisor times the truncated quotient, so the result takes the dividend's sign: 7
	 * mod 3 is 1, -7 mod 3 is -1.
	 */
	public MyDecimal mod(MyDecimal a) throws MyDecimalException {
		MyDecimal b = divide(a).beforePoint();
		return subtract(a.multiply(b));
	}

	/**
	 * The result keeps this value's sign, so it lies strictly between −2π and 2π.
	 */
	private MyDecimal mod2PI() {
		MyDecimal b = new MyDecimal();
		try {
			b = mod(PI().multiply1((byte) 2));
		} catch (MyDecimalException e) {
			//should never happen
		}
		return b;
	}

	/**
	 * Adds b times each digit of this, shifted by that digit's place, then sets the point so the
	 * product has as many fractional digits as both factors together: 1.5 × 2.5 sums to 375,
	 * giving 3.75.
	 */
	public MyDecimal multiply(MyDecimal b) {
		MyDecimal z = new MyDecimal();

		boolean sign = this.negative != b.negative;

		for (int i = len - 1; i >= 0; --i) {
			MyDecimal w = b.multiply1(val[i]);
			w = w.shift(len - 1 - i);
			z = z.add0(w, sign);
		}

		z.ndot = z.len - ((len - ndot) + (b.len - b.ndot));

		return z;
	}

	/**
	 * temp is at most 9·9 + 8 = 89; the result gains one leading digit for the final carry.
	 */
	private MyDecimal multiply1(byte x) {
		byte carry = 0;
		byte[] lval = new byte[len + 1];

		for (int i = len - 1; i >= 0; --i) {
			byte temp = (byte) (carry + val[i] * x);
			lval[i + 1] = (byte) (temp % 10);
			carry = (byte) (temp / 10);
		}
		lval[0] = carry;
		return new MyDecimal(lval, len + 1, 1 + ndot, negative);
	}

	/**
	 * Drops trailing fractional zeros and leading integer zeros without reallocating; zero ends
	 * with len 0 and ndot 0.
	 */
	private void normalize() {
		if (len == 0)
			return;

		if (len > ndot && val[len - 1] == 0) {
			do {
				--len;
			} while (len > ndot && val[len - 1] == 0);
		}

		while (ndot > 0 && val[0] == 0) {
			--len;
			--ndot;
			System.arraycopy(val, 1, val, 0, len);
		}
	}

	/**
	 * Copies the digits to offset xdot − ndot in a zeroed array, so xdot must be at least ndot;
	 * 9.5 with (2, 4) becomes 0950.
	 */
	private void normalize2(int xdot, int llen) {
		byte[] b = new byte[llen];
		for (int i = 0; i < llen; ++i)
			b[i] = 0;
		if (len != 0)
			System.arraycopy(val, 0, b, xdot - ndot, len);
		val = b;
		ndot = xdot;
		len = llen;
	}

	/**
	 * Truncates, not rounds: with precision 2, 3.14159 gives 3.14.
	 */
	public MyDecimal normalizeToPrecision() {
		int extra = len - ndot - precision;
		if (extra > 0) {
			return new MyDecimal(val, len - extra, ndot, negative);
		} else {
			return new MyDecimal(this);
		}
	}

	/**
	 * Multiplies by this n − 1 times; n of zero or below gives 1.
	 */
	public MyDecimal power(int n) {
		if (n <= 0)
			return new MyDecimal("1");
		MyDecimal nn = new MyDecimal(this);
		while (--n > 0)
			nn = nn.multiply(this);
		return nn;
	}

	/**
	 * ndot moves left with the dropped digits and can reach zero or below, which divide reads as
	 * the dividend being used up.
	 */
	private void removeLeft(int n) {
		len -= n;
		ndot -= n;
		if (len > 0) {
			byte[] b = new byte[len];
			System.arraycopy(val, n, b, 0, len);
			val = b;
		} else
			val = null;
	}

	public void reverse() {
		negative = !negative;
	}

	/**
	 * getDelta needs at least 1, and PI needs precision + 2 within PI_STR.
	 */
	public static void setPrecision(int p) {
		precision = p;
	}

	/**
	 * Multiplies by 10^xlen by moving the point right, appending zeros as needed: 0.25 gives 25
	 * and 3 gives 300 for 2.
	 */
	private MyDecimal shift(int xlen) {
		int llen = this.ndot + xlen;
		llen = (llen > len ? llen : len);
		byte[] b = new byte[llen];
		if (len != 0)
			System.arraycopy(val, 0, b, 0, len);
		for (int i = len; i < llen; ++i)
			b[i] = 0;
		return new MyDecimal(b, llen, ndot + xlen, negative);
	}

	/**
	 * Same scheme as cos over odd powers, starting from a with i at 3.
	 */
	public MyDecimal sin() {
		MyDecimal a = normalizeToPrecision().mod2PI();
		MyDecimal sum = new MyDecimal(a);
		MyDecimal delta = getDelta(precision);
		MyDecimal term = new MyDecimal(a);
		MyDecimal a2 = a.multiply(a);
		MyDecimal den = new MyDecimal("1");
		boolean sgn = NEGATIVE;
		try {
			for (int i = 3; true;) {
				term = term.multiply(a2);
				den = den.multiply(new MyDecimal(Integer.toString(i - 1))).multiply(
						new MyDecimal(Integer.toString(i)));
				MyDecimal quot = term.divide(den);
				quot.negative = sgn;
				sum = sum.add(quot);
				sgn = !sgn;
				i += 2;
				if (!quot.greater0(delta))
					break;
			}
		} catch (Exception e) {
		}
		return sum;
	}

	/**
	 * Subtracts magnitudes with a borrow carried right to left, assuming this is the larger; 5.2 −
	 * 0.75 pads to 520 and 075 and gives 445 with ndot 1, i.e. 4.45.
	 */
	private MyDecimal sub0(MyDecimal x, boolean negative) {
		int xdot = ndot > x.ndot ? ndot : x.ndot;
		int xlen = (len - ndot > x.len - x.ndot ? len - ndot : x.len - x.ndot);
		int llen = xdot + xlen;
		this.normalize2(xdot, llen);
		x.normalize2(xdot, llen);
		byte[] b = new byte[llen];
		boolean carry0 = false;
		boolean carry1 = false;
		byte v0, v1;
		for (int i = llen - 1; i >= 0; --i) {
			carry0 = carry1;
			carry1 = false;
			v0 = val[i];
			v1 = x.val[i];
			if (carry0)
				--v0;
			if (v0 < v1) {
				v0 += 10;
				carry1 = true;
			}
			b[i] = (byte) (v0 - v1);
		}
		return new MyDecimal(b, llen, xdot, negative);
	}

	/**
	 * Negates a copy so the caller's argument keeps its sign.
	 */
	public MyDecimal subtract(MyDecimal b) {
		b = new MyDecimal(b);
		b.negative = !b.negative;
		return this.add(b);
	}

	/**
	 * Prints a normalized copy, with a leading 0 when there are no integer digits and a point only
	 * when fractional digits remain.
	 */
	public String toString() {
		MyDecimal a = new MyDecimal(this);
		a.normalize();
		StringBuffer sb = new StringBuffer(a.len + 3);
		if (a.negative)
			sb.append('-');
		if (a.ndot == 0) //number starts with "."
			sb.append('0');
		for (int i = 0; i < a.len; ++i) {
			if (i == a.ndot && a.ndot != a.len)
				sb.append('.');
			sb.append((char) (a.val[i] + '0'));
		}
		return sb.toString();
	}
}
