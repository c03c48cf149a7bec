/*
 * Represents a signed decimal of any length as digit values 0 to 9, most significant first, with
 * pointPos giving how many come before the point. add and subtract reduce to the magnitude
 * routines add0 and sub0, which pad both operands to one layout with normalize2; multiply sums
 * shifted one-digit products, divide does long division by repeated addition, and sin and cos sum
 * Taylor series after reducing modulo 2π. The static precision is shared by all instances and
 * bounds quotient fraction digits, the length of PI and the series cut-off. Several helpers
 * reshape operands in place without changing their values.
 */
package eval;

public class MyDecimal {
    private static final String PI_STR =
    "3.14159265358979323846264338327950288419716939937510582097494459230781640628620899862803482534211706798214808651328230664709384460955058223172535940812848111745028410270193852110";
    /**
     * The flag kept in negative: true means negative.
     */
    private static final boolean POSITIVE = false;
    private static final boolean NEGATIVE = true;
    private static int precision = 20;

    /**
     * For 12.5: digits {1,2,5}, pointPos 2, digitCount 3; digitCount can fall below digits.length
     * after normalize.
     */
    private byte digits[];
    private int pointPos; // index of the decimal point in digits
    private int digitCount;
    private boolean negative;

    public MyDecimal() {
        super();
        digitCount = 0;
        pointPos = 0;
        negative = POSITIVE;
    }

    /**
     * Deep copy of just the used digits; an empty value keeps digits null.
     */
    public MyDecimal(MyDecimal x){
        pointPos = x.pointPos;
        digitCount = x.digitCount;
        negative = x.negative;
        digits = null;
        if (digitCount > 0) {
            digits = new byte[digitCount];
            System.arraycopy(x.digits, 0, digits, 0, digitCount);
        }
    }

    /**
     * Accepts digits with an optional point and a leading '-', and needs a non-empty string. For
     * "-12.5" the point at index 3 is squeezed out, then the sign, leaving digits {1,2,5} with
     * pointPos 2.
     */
    public MyDecimal(String x) {
        super();
        int len = x.length();
        byte tmp[] = x.getBytes();
        pointPos = x.indexOf('.');
        if (pointPos >= 0) {
            --len;
            System.arraycopy(tmp, pointPos + 1, tmp, pointPos, len - pointPos);
        } else
            pointPos = len;
        negative = POSITIVE;
        if (tmp[0] == '-') {
            negative = NEGATIVE;
            --len;
            --pointPos;
            System.arraycopy(tmp, 1, tmp, 0, len); // drop the '-'
        }
        digits = new byte[len];
        for (int i = 0; i < len; ++i)
            digits[i] = (byte)(tmp[i] - '0');
        digitCount = len;
    }

    private MyDecimal(byte _digits[], int _digitCount, int _pointPos, boolean _negative){
        digits = new byte[_digitCount];
        System.arraycopy(_digits, 0, digits, 0, _digitCount);
        digitCount = _digitCount;
        pointPos = _pointPos;
        negative = _negative;
    }

    /**
     * With precision 10 this takes the first 12 characters, "3.1415926535".
     */
    public static MyDecimal PI(){
        return new MyDecimal(PI_STR.substring(0, precision + 2));
    }

    public MyDecimal abs()
    {
        MyDecimal res = new MyDecimal(this);
        res.negative = POSITIVE;
        return res;
    }

    public MyDecimal add(MyDecimal x) {
        if (negative == x.negative)
            return add0(x, negative);
        // With mixed signs, the smaller magnitude is subtracted from the larger, and the larger
        // one's sign is kept; equal magnitudes give a positive zero.
        return (greater0(x)) ? sub0(x, negative) : x.sub0(this, x.negative && x.greater0(this));
    }

    /**
     * Adds magnitudes and gives the result the sign passed in; one extra integer digit takes the
     * carry, so 9.5 + 0.75 is aligned as 09.50 and 00.75 and yields 10.25. Both operands are
     * re-laid out in place.
     */
    private MyDecimal add0(MyDecimal x, boolean _negative) {
        byte carry = 0;
        int pointPos0 = (pointPos > x.pointPos) ? pointPos : x.pointPos;
        int digitCount0 = (digitCount - pointPos > x.digitCount - x.pointPos) ?
                        digitCount - pointPos :
                        x.digitCount - x.pointPos;
        pointPos0++;
        digitCount0 += pointPos0;
        normalize2(pointPos0, digitCount0);
        x.normalize2(pointPos0, digitCount0);
        byte res[] = new byte[digitCount0];
        for (int i = digitCount0 - 1; i >= 0; --i) {
            carry += digits[i] + x.digits[i];
            res[i] = (byte)(carry % 10);
            carry /= 10;

        }
        return new MyDecimal(res, digitCount0, pointPos0, _negative);


    }

    /**
     * afterPoint true appends the digit after the point; otherwise it joins the integer part.
     */
    private void addRight(byte x, boolean afterPoint) {
        byte res[] = new byte[digitCount + 1];
        if (digitCount != 0)
            System.arraycopy(digits, 0, res, 0, digitCount);
        res[digitCount++] = x;
        if (!afterPoint)
            ++pointPos;
        digits = res;
    }

    /**
     * Keeps only the integer digits and the sign, so it truncates toward zero: -2.7 gives -2.
     */
    public MyDecimal beforePoint() {
        return new MyDecimal(digits, pointPos, pointPos, negative);
    }

    /**
     * Sums 1 - x²/2! + x⁴/4! ... on the argument cut to precision and reduced modulo 2π, growing
     * factorial by (i-1)·i each step. It stops after the first term no larger than 10^-precision;
     * any exception ends the series with the sum so far.
     */
    public MyDecimal cos() {
        MyDecimal x = normalizeToPrecision().mod2PI();
        MyDecimal res = new MyDecimal("1");
        MyDecimal delta = getDelta(precision);
        MyDecimal tmp = new MyDecimal("1");
        MyDecimal x2 = x.multiply(x);
        MyDecimal factorial = new MyDecimal("1");
        int negativeTerm = 1;
        try {
            for (int i = 2; i < Integer.MAX_VALUE; ) {
                tmp = tmp.multiply(x2);
                    factorial = factorial.multiply(new MyDecimal(
                                       Integer.toString(i - 1))).multiply(new MyDecimal(Integer.toString(i)));
                MyDecimal tmp0 = tmp.divide(factorial);
                // The term at i = 2 is negative and the signs then alternate.
                tmp0.negative = (negativeTerm == 1) ? NEGATIVE : POSITIVE;
                res = res.add(tmp0);
                if (!tmp0.greater0(delta))
                    break;
                negativeTerm = 1 - negativeTerm;
                i = i + 2;
            }
        }catch(Exception e){}
        return res;
    }

    /**
     * Shifting both operands by the larger count of fraction digits makes them integers without
     * changing the quotient. For 1/4: digit 1 gives quotient 0, remainder 1; zeros are then
     * brought down after the point, 10 holds 4 twice (0.2, remainder 2), 20 holds it five times
     * (0.25, remainder 0), and the loop ends.
     */
    public MyDecimal divide(MyDecimal x) throws MyDecimalException{
        if (x.isZero())
            throw new MyDecimalException("divide by zero");
        MyDecimal R = new MyDecimal();
        MyDecimal Q = new MyDecimal();
        boolean afterPoint = false;
        int precision0 = (digitCount - pointPos > x.digitCount - x.pointPos) ?
                         digitCount - pointPos :
                         x.digitCount - x.pointPos;
        MyDecimal A = shift(precision0);
        MyDecimal B = x.shift(precision0);
        boolean isNull = false;
        // keep going while digits of A remain, or while there is a remainder
        // and the quotient has not reached the precision yet
        while (!(isNull = A.isZero() && (A.pointPos <= 0)) ||
               (!R.isZero() && (Q.digitCount - Q.pointPos < precision))) {
            if (isNull && (A.pointPos <= 0)) {
                R.addRight((byte) 0, false);
                afterPoint = true;
            } else {
                R.addRight(A.digits[0], false);
                A.removeLeft(1);
            }
            byte count = 0;
            MyDecimal R1 = new MyDecimal();
            // Counts how many B fit into R by adding B until the sum exceeds R; R1 ends as
            // count·B.
            for (MyDecimal R2 = new MyDecimal(B);
                         !R2.greater0(R);
                         R1 = R2, R2 = R2.add0(B, POSITIVE))
                                      ++count;
            Q.addRight(count, afterPoint);
            R = R.sub0(R1, POSITIVE);
        }
        Q.negative = (negative != B.negative);
        return Q;
    }

    /**
     * Builds 10^-precision0; for 3 the digits {0,0,1} with no integer part give 0.001. precision0
     * must be at least 1.
     */
    public static MyDecimal getDelta(int precision0) {
        byte digits[] = new byte[precision0];
        for (int i = 0; i < precision0; ++i)
            digits[i] = 0;
        digits[precision0 - 1] = 1;
        return new MyDecimal(digits, precision0, 0, POSITIVE);
    }

    public static int getPrecision() {
        return precision;
    }

    /**
     * Compares magnitudes after trimming both operands in place, so pointPos counts the integer
     * digits actually used; 1.5 against 1 differs only in that 1.5 has digits left, giving true.
     */
    private boolean greater0(MyDecimal x) { // |this| > |x|
        this.normalize();
        x.normalize();
        if (pointPos > x.pointPos)
            return true;
        if (pointPos < x.pointPos)
            return false;
        for (int i = 0; i < digitCount; i++) {
            if (i >= x.digitCount)
                return true;
            if (digits[i] > x.digits[i])
                return true;
            if (digits[i] < x.digits[i])
                return false;
        }
        return false;
    }

    public boolean isZero() {
        for (int i = 0; i < digitCount; i++)
            if (digits[i] != 0)
                return false;
        return true;
    }

    /**
     * Computes this − x·trunc(this/x), so the result keeps the sign of this: 7 mod 3 is 1, -7 mod
     * 3 is -1.
     */
    public MyDecimal mod(MyDecimal x) throws MyDecimalException{
        return this.subtract(x.multiply(this.divide(x).beforePoint()));
    }

    /**
     * Divisor is 2π at the current precision; if mod throws, the empty value, which reads as zero,
     * is returned.
     */
    private MyDecimal mod2PI() {
        MyDecimal x = new MyDecimal();
        try{
            x = this.mod(PI().multiply1((byte) 2));
        }catch(MyDecimalException e){}
        return x;
    }

    /**
     * Adds x times each digit of this, shifted by that digit's place, then sets the point so both
     * factors' fraction digits add up: 1.5 × 2.5 sums 12.5 and 25 into 37.5, and two fraction
     * digits give 3.75.
     */
    public MyDecimal multiply(MyDecimal x) {
        MyDecimal res = new MyDecimal();
        boolean negative0 = (negative != x.negative);
        for (int i = digitCount - 1; i >= 0; --i) {
            MyDecimal tmp = x.multiply1(digits[i]);
            res = res.add0(tmp.shift(digitCount - 1 - i), negative0);
        }
        res.pointPos = res.digitCount - ((digitCount - pointPos) +
                                         (x.digitCount - x.pointPos));
        return res;
    }

    /**
     * Multiplies by one digit; a leading slot holds the last carry, which fits a byte since 9·9 +
     * 8 is 89.
     */
    private MyDecimal multiply1(byte x){
        byte carry = 0;
        byte res[] = new byte[digitCount + 1];
        for (int i = digitCount - 1; i >= 0; --i) {
            carry += digits[i] * x;
            res[i + 1] = (byte)(carry % 10);
            carry /= 10;

        }
        res[0] = carry;
        return new MyDecimal(res, digitCount + 1, pointPos + 1, negative);

    }

    /**
     * Trims trailing fraction zeros and leading integer zeros in place, shrinking digitCount but
     * not the array: 007.50 becomes 7.5, and 0 becomes an empty value with pointPos 0.
     */
    private void normalize() {
        if (digitCount == 0)
            return;
        if (digitCount > pointPos && digits[digitCount - 1] == 0) {//trunc right 0
            do {
                --digitCount;
            } while (digitCount > pointPos && digits[digitCount - 1] == 0);
        }
        while (pointPos > 0 && digits[0] == 0) {
            //trunc left 0
            --digitCount;
            --pointPos;
            System.arraycopy(digits, 1, digits, 0, digitCount);
        }
    }

    /**
     * pointPos0 must not be below pointPos and digitCount0 must cover the shifted digits; the new
     * slots hold zeros.
     */
    private void normalize2(int pointPos0, int digitCount0){
        // realign digits so the point sits at pointPos0
        byte res[] = new byte[digitCount0];
        for (int i = 0; i < digitCount0; ++i)
            res[i] = 0;
        if (digitCount != 0)
            System.arraycopy(digits, 0, res, pointPos0 - pointPos, digitCount);
        digits = res;
        pointPos = pointPos0;
        digitCount = digitCount0;
    }

    /**
     * Drops fraction digits past precision without rounding: with precision 2, 3.14159 becomes
     * 3.14.
     */
    public MyDecimal normalizeToPrecision()
    {
        MyDecimal res;
        int bias = (digitCount - pointPos) - precision;
        if (bias > 0){
            res = new MyDecimal(digits, digitCount - bias, pointPos, negative);
        }else{
            res = new MyDecimal(this);
        }
        return res;
    }

    /**
     * Repeated multiplication; any exponent of 0 or below gives 1.
     */
    public MyDecimal power(int x) {
        if (x <= 0) {
            return new MyDecimal("1");
        }
        MyDecimal res = new MyDecimal(this);
        while (--x > 0) {
            res = res.multiply(this);
        }
        return res;

    }

    private void removeLeft(int n){
        digitCount -= n;
        pointPos -= n;
        if (digitCount > 0) {
            byte res[] = new byte[digitCount];
            System.arraycopy(digits, n, res, 0, digitCount);
            digits = res;
        } else
            digits = null;
    }

    public void reverse() {
        negative = !negative;
    }

    public static void setPrecision(int precision) {
        MyDecimal.precision = precision;
    }

    /**
     * Multiplies by 10^n by moving the point right and padding zeros: 1.25 shifted by 3 becomes
     * 1250.
     */
    private MyDecimal shift(int n){
        int digitCount0 = pointPos + n;
        digitCount0 = (digitCount0 > digitCount) ? digitCount0 : digitCount;
        byte tmp[] = new byte[digitCount0];
        if (digitCount != 0)
            System.arraycopy(digits, 0, tmp, 0, digitCount);
        for (int i = digitCount; i < digitCount0; i++)
            tmp[i] = 0;
        return new MyDecimal(tmp, digitCount0, pointPos + n, negative);
    }

    /**
     * Same scheme as cos, starting from x with terms x³/3!, x⁵/5!, ...; the first added term is
     * negative.
     */
    public MyDecimal sin() {
        MyDecimal x = normalizeToPrecision().mod2PI();
        MyDecimal res = new MyDecimal(x);
        MyDecimal tmp = new MyDecimal(x);
        MyDecimal delta = getDelta(precision);
        MyDecimal x2 = x.multiply(x);
        MyDecimal factorial = new MyDecimal("1");
        int negativeTerm = 1;
        try{
        for (int i = 3; i < Integer.MAX_VALUE; ) {
            tmp = tmp.multiply(x2);
                    factorial = factorial.multiply(new MyDecimal(
                                       Integer.toString(i - 1))).multiply(new MyDecimal(Integer.toString(i)));
            MyDecimal	tmp0 = tmp.divide(factorial);
            tmp0.negative = (negativeTerm == 1) ? NEGATIVE : POSITIVE;
            res = res.add(tmp0);
            if (!tmp0.greater0(delta))
                break;
            negativeTerm = 1 - negativeTerm;
            i = i + 2;
        }
        }catch(Exception e){}
        return res;
    }

    /**
     * Subtracts magnitudes with borrow; |this| must be at least |x|, which add checks with
     * greater0. Both operands are re-laid out in place.
     */
    private MyDecimal sub0(MyDecimal x, boolean _negative) {
        int pointPos0 = (pointPos > x.pointPos) ? pointPos : x.pointPos;
        int digitCount0 = (digitCount - pointPos > x.digitCount - x.pointPos) ?
                          digitCount - pointPos :
                          x.digitCount - x.pointPos;
        digitCount0 += pointPos0;
        normalize2(pointPos0, digitCount0);
        x.normalize2(pointPos0, digitCount0);
        byte res[] = new byte[digitCount0];
        boolean borrow = false;
        for (int i = digitCount0 - 1; i >= 0; --i) {
            byte l = digits[i];
            byte r = x.digits[i];
            if (borrow)
                --l;
            borrow = false;
            if (l < r) {
                l += 10;
                borrow = true;
            }
            res[i] = (byte)(l - r);
        }
        return new MyDecimal(res, digitCount0, pointPos0, _negative);
    }

    /**
     * Negates a copy, so x keeps its sign.
     */
    public MyDecimal subtract(MyDecimal x){
        MyDecimal y = new MyDecimal(x);
        y.negative = !y.negative;
        return this.add(y);
    }

    /**
     * Prints a normalized copy; a leading 0 is written when there are no integer digits, so 0.25
     * prints "0.25" and zero prints "0", and the point is left out when there is no fraction.
     */
    public String toString() {
        int i;
        MyDecimal x = new MyDecimal(this);
        x.normalize();
        StringBuffer buf = new StringBuffer(x.digitCount + 3);
        if (x.negative)
            buf.append('-');
        if (x.pointPos == 0)
            buf.append('0');
        for (i = 0; i < x.digitCount; ++i) {
            if ((i == x.pointPos) && (x.pointPos != x.digitCount))
                buf.append('.');
            buf.append((char)(x.digits[i] + '0'));
        }
        return buf.toString();
    }
}
