/*
 * Defines the State enum of phases a pull-to-refresh loading layout can be in.
 */
package com.ralrarix.app.view;

public interface ILoadingLayout {

	public enum State {
		/**
		 * 初始化状态
		 */
		NONE,
		/**
		 * 重置箭头状态
		 */
		RESET,
		/**
		 * 下拉刷新状态
		 */
		PULL_TO_REFRESH,
		/**
		 * 松开刷新状态
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 正在刷新状态
		 */
		REFRESHING,
		@Deprecated
		LOADING,
		NO_MORE_DATA,
	}
}
