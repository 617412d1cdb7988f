/*
 * Serializable record for one motorcycle category: an id, a name, a sort key, its Brand list, an
 * image URL and an int select marker that starts at 0. Accessors only read or write fields, and
 * the Brand list is shared by reference with whoever set it.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 
* @ClassName: MotoTypeBean 
* @Description: 摩托车类别 
*  
*/

public class MotoTypeBean  implements Serializable {
	/**
	 * 类别Id
	 */
	private String motoId;
	/**
	 * 类别名称
	 */
	private String motoName;
	/**
	 * 类别首字母
	 */
	private String sortKey;
	/**
	 * 品牌集合
	 */
	private ArrayList<Brand> brandlist;
	/**
	 * The field name starts with a capital, and the setter assigns it without this., which works
	 * because the parameter is named imageUrl.
	 */
	private String ImageUrl;
	
	/**
	 * 当前Item是否选中
	 */
	private int select = 0;
	
	
	
	public String getMotoId() {
		return motoId;
	}
	public void setMotoId(String motoId) {
		this.motoId = motoId;
	}
	public String getMotoName() {
		return motoName;
	}
	public void setMotoName(String motoName) {
		this.motoName = motoName;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public ArrayList<Brand> getBrandlist() {
		return brandlist;
	}
	public void setBrandlist(ArrayList<Brand> brandlist) {
		this.brandlist = brandlist;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
	
	 

}
