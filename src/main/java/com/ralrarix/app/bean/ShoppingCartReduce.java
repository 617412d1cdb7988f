/*
 * Serializable pair of strings, a threshold amount and its reduction, stored unparsed; for
 * example, min "100" with reduce "10" stays text until a caller converts it.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/** 
* @ClassName: ShoppingCartReduce 
* @Description: 购物车优惠满减 
*  
*/

public class ShoppingCartReduce implements Serializable {
	private static final long serialVersionUID = 1L;
	String min; // 金额
	String reduce; // 减免

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getReduce() {
		return reduce;
	}

	public void setReduce(String reduce) {
		this.reduce = reduce;
	}
}
