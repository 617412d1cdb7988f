package com.ralrarix.app.sortlistview;

import com.ralrarix.app.gson.bean.SimpleBean;

import java.util.Comparator;

/**
 * Orders by sort letter A-Z with "#" last; entries with the same letter keep their order.
 */
public class PinyinComparator implements Comparator<SimpleBean> {
	@Override
	public int compare(SimpleBean o1, SimpleBean o2) {
		boolean other1 = "#".equals(o1.getSortLetters()), other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			return other1 == other2 ? 0 : other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
