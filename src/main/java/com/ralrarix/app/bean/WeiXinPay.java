package com.ralrarix.app.bean;

/** 
* @ClassName: WeiXinPay 
* @Description: 微信支付返回 
*  
*/

public class WeiXinPay {

	/**
	 * Package-private fields with no accessors; code outside this package cannot read them
	 * directly.
	 */
	String  nonceStr;
	String  prepay_id;
	String  sign;
	String  timeStamp;
}
