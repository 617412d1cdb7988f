package com.ralrarix.app.view;

public class SystemScreenInfo {
	/**
	 * Static and mutable; it reads 0 until some code assigns it.
	 */
	public static int CONTACT_GROUP_LABLE;

}
