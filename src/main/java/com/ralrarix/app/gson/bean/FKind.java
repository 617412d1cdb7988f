/*
 * Wraps one list of SimpleBean entries, held under the name fkind, with a getter and setter.
 */
package com.ralrarix.app.gson.bean;

import java.util.ArrayList;

public class FKind {
	private ArrayList<SimpleBean> fkind;

	public ArrayList<SimpleBean> getFkind() {
		return fkind;
	}

	public void setFkind(ArrayList<SimpleBean> fkind) {
		this.fkind = fkind;
	}
	
}
