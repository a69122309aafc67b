package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A document's current state, as returned by the state endpoint.
 */
public class DocumentState {

    private final DocumentStateCode currentState;
    private DocumentSignature[] signatures;
    private final String description;
    private final String additionalInfo;

    /**
     * Package-private so that DocumentStateTransition can call it.
     */
    @JsonCreator
    DocumentState(@JsonProperty("currentState") int currentState,
                @JsonProperty("signatures") DocumentSignature[] signatures,
                @JsonProperty("description") String description,
                @JsonProperty("aditionalInfo") String additionalInfo) {

        this.currentState = DocumentStateCode.forValue(currentState);
        this.signatures = signatures;
        this.description = description;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Returns the code that represents the document's current state.
     *
     * @return the document's current state code
     */
    public DocumentStateCode getStateCode() {
        return currentState;
    }

    /**
     * Obtains the document's list of signers and their current statuses.
     *
     * @return the document's list of signers and their current statuses
     */
    public DocumentSignature[] getSignatures() {
        // Always null for DocumentStateTransition entries.
        return signatures;
    }

    /**
     * Description of the current document state.
     *
     * @return the document's current state description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Additional information on the current document state.
     *
     * @return the document's additional state information
     */
    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
