/*
 * Named Result; name lowercased, persistent ones not saved to profile.
 */
package eval;

class Variable {
	public Result val;
	public String  name;
	public boolean persistent;

	public Variable(String n, Result v, boolean p){
	    name = n.toLowerCase();
	    val = v;
	    persistent = p;
	}
}
