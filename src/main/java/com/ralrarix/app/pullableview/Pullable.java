/*
 * Lets a view report whether it can currently be pulled down or up.
 */
package com.ralrarix.app.pullableview;

public interface Pullable {

	/**
	 * 判断是否可以上拉,如果不需要上拉刷新则直接返回false
	 * */
	boolean canPullUp();

	/**
	 * 判断是否可以下拉，如果不需要下拉刷新则直接返回false
	 * */
	boolean canPullDown();
}
