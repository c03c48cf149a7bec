/*
 * Named Result holder; the name is stored lowercased beside a persistent flag.
 */
package org.miroto.calc;

import eval.Result;

class Variable {
	public String name;
	public Result val;
	public boolean persistent;

	public Variable(String name, Result val, boolean persistent) {
		this.name = name.toLowerCase();
		this.val = val;
		this.persistent = persistent;
	}
}
