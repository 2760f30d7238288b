package com.sytavik.welretra.protocol.model;

/**
 * Suggestion request for word; callers may override maxnumber.
 */
public class SuggestionParam {
	public String word;
	
	// maximum number of suggestions returned
	public int maxnumber = 6;
}
