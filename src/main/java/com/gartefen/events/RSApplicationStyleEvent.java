/*
 * Adapts the generic RSResponseI callback to an RSApplicationStyleEventI listener, forwarding a
 * ready result or an error message to the wrapped listener without changing them.
 */
package com.gartefen.events;

import com.gartefen.api.response.RSResponseI;

public class RSApplicationStyleEvent implements RSResponseI {

	private RSApplicationStyleEventI responseInterface;

	public RSApplicationStyleEvent(RSApplicationStyleEventI inResponseInterface) {
		responseInterface = inResponseInterface;
	}

	public void onApplicationStyleReady(Boolean inResult) {
		responseInterface.onApplicationStyleReady(inResult);
	}

	@Override
	public void completeError(String inErrorMessage) {
		responseInterface.onApplicationStyleError(inErrorMessage);
	}
	
	
}
