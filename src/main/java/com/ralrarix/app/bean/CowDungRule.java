/*
 * Serializable holder for one exchange rule's score, percentage and worth, all kept as strings
 * exactly as set, so any arithmetic on them must parse them first.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/** 
* @ClassName: CowDungRule 
* @Description: 规则 
*  
*/

public class CowDungRule implements Serializable {

	String fenum; // 兑换牛粪分数
	String percent; // 兑换金额的百分比
	String worth; // 实际金额，已根据比例换算

	public String getFenum() {
		return fenum;
	}

	public void setFenum(String fenum) {
		this.fenum = fenum;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getWorth() {
		return worth;
	}

	public void setWorth(String worth) {
		this.worth = worth;
	}

}
