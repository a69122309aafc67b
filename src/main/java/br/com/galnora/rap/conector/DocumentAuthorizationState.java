/*
 * Maps each document authorization state to a lowercase string that Jackson writes when
 * serializing and reads back when deserializing.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentAuthorizationState {
	AUTHORIZED("authorized"), UNAUTHORIZED("unauthorized"), AWAITING("awaiting");
	
	private final String state;

	private DocumentAuthorizationState(String state) {
		this.state = state;
	}
	
	@JsonCreator
    public static DocumentAuthorizationState forValue(String state) {
        for(DocumentAuthorizationState s : DocumentAuthorizationState.values()) {
            // Matching is exact and case-sensitive, so "Authorized" finds nothing, and a null
            // argument never matches.
            if (s.state.equals(state)) {
            	return s;
            }
        }
        // Unknown or null text yields null rather than an exception.
        return null;
    }

    @JsonValue
    public String toValue() {
        return state;
    }
}
