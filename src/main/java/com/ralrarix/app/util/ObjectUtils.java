/*
 * Keeps a static, app-wide map of MessageFragment instances keyed by the decimal string of an int.
 */
package com.ralrarix.app.util;

import com.ralrarix.app.fragment.MessageFragment;

import java.util.HashMap;

public class ObjectUtils {
	public static HashMap<String, MessageFragment> messageFragment = new HashMap<String, MessageFragment>();

	/**
	 * The key is String.valueOf(object), so 3 becomes "3". Registering the same int again replaces
	 * the earlier fragment.
	 */
	public static void setFragment( int object, MessageFragment of){
		messageFragment.put(String.valueOf(object), of);
	}

}
