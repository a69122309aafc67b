package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents an entry in the document state history.
 */
public class DocumentStateTransition extends DocumentState {

    private final DocumentStateCode previousState;
    private final String timestamp;

    @JsonCreator
    private DocumentStateTransition(@JsonProperty("currentState") int currentState,
                @JsonProperty("description") String description,
                @JsonProperty("aditionalInfo") String additionalInfo,
                @JsonProperty("previousState") int previousState,
                @JsonProperty("timestamp") String timestamp) {

        // History entries carry no signature list, so getSignatures returns null for them.
        super(currentState, null, description, additionalInfo);
        // A missing previousState reads as 0 and maps to UNKNOWN, not null.
        this.previousState = DocumentStateCode.forValue(previousState);
        // The timestamp is kept as the server's string and never parsed.
        this.timestamp = timestamp;
    }

    /**
     * Returns the document's previous state.
     *
     * @return the document's previous state
     */
    public DocumentStateCode getPreviousStateCode() {
        return previousState;
    }

    /**
     * Returns the timestamp of this state transition.
     *
     * @return the timestamp of this state transition
     */
    public String getTimestamp() {
        return timestamp;
    }
}
