package com.ralrarix.app.util;

import java.util.ArrayList;

/**
 * The photos picked for the current upload (at most 5, see SalereturnActivity); cleared when the
 * flow ends.
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
