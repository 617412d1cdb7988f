/*
 * Shared, mutable static flags and values used as app-wide global state.
 */
package com.ralrarix.app.util;

public class Const {

	public static int isLogin=0;//是否登录
	public static boolean isDetail=false ;
	public static String registerURL = null;
	public static int index = 0;
	public static int isDownload = 1;

	public static int isActivity=1;

}
