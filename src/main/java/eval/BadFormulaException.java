/*
 * Checked formula error whose message Eval shows in place of a result.
 */
package eval;

class BadFormulaException extends Exception{
    public BadFormulaException(String s) {
            super(s);
    }
}
