/*
 * Read-only tree of screening options filled by Gson: a car-brand string, a Brand section listing
 * SimpleBean items, and a Kind section listing KindBean categories and the current filters. There
 * are only getters, so values come from deserialization, and any key missing from the JSON leaves
 * its field null.
 */
package com.ralrarix.app.gson.bean;

import java.util.ArrayList;

/**
 * Filter options of the screen page, filled by Gson (field names are the JSON keys).
 */
public class SelectInfo {
	private String carbrand;
	private Brand brand;
	private Kind kind;

	public String getCarbrand() {
		return carbrand;
	}
	public Brand getBrand() {
		return brand;
	}
	public Kind getKind() {
		return kind;
	}

	public static class Brand {
		private String title;
		private ArrayList<SimpleBean> list;

		public String getTitle() {
			return title;
		}
		public ArrayList<SimpleBean> getList() {
			return list;
		}
	}

	public static class Kind {
		private String title;
		private ArrayList<KindBean> list;
		/**
		 * Inside SelectInfo, FilterBean resolves to the nested SelectInfo.FilterBean, not the
		 * top-level class of the same name, which matches KindBean's filter type.
		 */
		private ArrayList<FilterBean> currentFilter;

		public String getTitle() {
			return title;
		}
		public ArrayList<KindBean> getList() {
			return list;
		}
		public ArrayList<FilterBean> getCurrentFilter() {
			return currentFilter;
		}
	}

	public static class FilterBean {
		private String name;
		/**
		 * ValueBean here is likewise the nested SelectInfo.ValueBean.
		 */
		private ArrayList<ValueBean> value;

		public String getName() {
			return name;
		}
		public ArrayList<ValueBean> getValue() {
			return value;
		}
	}

	public static class ValueBean {
		private String value;

		public String getValue() {
			return value;
		}
	}
}
