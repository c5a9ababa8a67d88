package com.gartefen.events;

/**
 * This is the ApplicationStyle Response Interface. Handles all the response functions for the responses from the 
 * API that are used to handle CallBack functions for the API. 
 * 
 *
 */

public interface RSApplicationStyleEventI {
	void onApplicationStyleReady(Boolean inResult);
	/**
	 * Called from completeError with the API's error message.
	 */
	void onApplicationStyleError(String errorCode);

}
