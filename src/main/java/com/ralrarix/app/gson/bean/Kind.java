/*
 * Wraps one list of SimpleBean entries, held under the name kind, with a getter and setter.
 */
package com.ralrarix.app.gson.bean;

import java.util.ArrayList;

public class Kind {
	private ArrayList<SimpleBean> kind;

	public ArrayList<SimpleBean> getKind() {
		return kind;
	}

	public void setKind(ArrayList<SimpleBean> kind) {
		this.kind = kind;
	}
	
}
