package com.ralrarix.app.gson.bean;

/**
 * id/name/pic item filled by Gson (fields named after the JSON keys); sortLetters is set by code.
 */
public class SimpleBean {
	private String id;
	private String name;
	private String pic;
	private String sortLetters;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Two items are equal when their ids are equal, so a freshly built item matches the listed one.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SimpleBean))
			return false;
		String oid = ((SimpleBean) o).id;
		return id == null ? oid == null : id.equals(oid);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
