/*
 * Pairs a remaining-seconds count with the TextView that shows it; miao is a boxed Long, so it
 * reads null until it is set.
 */
package com.ralrarix.app.bean;

import android.widget.TextView;

/** 
* @ClassName: CountdownBean 
* @Description: 倒计时Bean 
*  
*/

public class CountdownBean {

	Long miao; // 倒计时秒
	TextView timeTv;

	public Long getMiao() {
		return miao;
	}

	public void setMiao(Long miao) {
		this.miao = miao;
	}

	public TextView getTimeTv() {
		return timeTv;
	}

	public void setTimeTv(TextView timeTv) {
		this.timeTv = timeTv;
	}

}
