package com.raldazo.raldazo.util;

/**
 * Listener interface to notify the registrant reached the threshold for keyboard sense
 */
public interface KeyboardVisibilityListener {

	/**
	 * Called with true when the keyboard is judged shown and false when it is hidden.
	 */
	public void onKeyboardVisibilityChanged(boolean isVisible);
}
