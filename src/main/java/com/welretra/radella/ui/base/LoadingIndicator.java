package com.welretra.radella.ui.base;

/**
 * View can implement this interface to control the loading view
 */
public interface LoadingIndicator {
	/**
	 * Implemented by views that show a loading state.
	 */
	void setLoading(boolean loading);
	void hide();
}
