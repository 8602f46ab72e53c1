package com.caldalor.views.pulltorefresh;

/**
 * Define an api for Layout which handle the refresh state.
 *
 */
public interface ILoadingLayout {

	public static enum State {
		/**
		 * Make the view disappear.
		 */
		NONE,

		/**
		 * Reset the view initial status.
		 */
		RESET,

		/**
		 * When the view is Pull To Refresh.
		 */
		PULL_TO_REFRESH,

		/**
		 * Release to refresh.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * Refreshing data.
		 */
		REFRESHING,

		/**
		 * When the content view has reached its top or bottom edge
		 */
		@Deprecated
		LOADING,

		/**
		 * No more data
		 */
		NO_MORE_DATA,
	}
	
	
	/**
	 * Get the content size of Header View or Footer View.
	 * 
	 * @return
	 */
	int getContentSize();

	/**
	 * Callback when pull distance changed. And we can scale its height/width.
	 * 
	 * @param scale
	 */
	void onPull(float scale);
	
	/**
	 * getState should report the value last set here.
	 */
	public void setState(State state);
	
	public State getState();
	
}
