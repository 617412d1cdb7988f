package com.ralrarix.app.bean;

/** 
* @ClassName: LocalRetCode 
* @Description: 本地错误码 
*  
*/

public enum LocalRetCode {
	
	/**
	 * Declaration order fixes ordinal(); reordering or inserting constants changes any ordinal
	 * that has been stored.
	 */
	ERR_OK,
	ERR_HTTP,
	ERR_JSON,
	ERR_OTHER

}
