package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Steps a document can be retried from. Client.retryProcessing builds the endpoint path from these
 * values.
 */
public enum DocumentProcessingStep {

    // Possible steps for a document to be retried

    /**
     * Retries the document's entire processing routine
     */
    PROCESSING("processing"),

    /**
     * Retries the document's generation step
     */
    GENERATION("generation"),

    /**
     * Retries the document's signature step
     */
    SIGNATURE("signature"),

    /**
     * Retries the document's revocation step
     */
    REVOCATION("revocation"),

    /**
     * Retries the document's registration step
     */
    REGISTRATION("registration");

    /**
     * This value is appended to "retry-" in the URL, except for PROCESSING, which maps to a
     * separate endpoint.
     */
    private final String step;

    @JsonCreator
    private DocumentProcessingStep(String step) {
        this.step = step;
    }

    /**
     * Serialised as the lowercase step string.
     */
    @JsonValue
    public String toValue() {
        return step;
    }
}
