package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Read-only document view. Jackson builds it through the private creator below, by reflection.
 */
public class Document {

    private final int id;
    private final DocumentStateCode currentState;
    private final String securityCode;
    private final JsonNode receipt;

    @JsonCreator
    private Document(@JsonProperty("documentId") int id,
                @JsonProperty("currentState") int currentState,
                @JsonProperty("securityCode") String securityCode,
                @JsonProperty("receipt") JsonNode receipt) {

        this.id = id;
        // A numeric code with no matching constant yields a null state rather than an exception.
        this.currentState = DocumentStateCode.forValue(currentState);
        this.securityCode = securityCode;
        this.receipt = receipt;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the document's current state.
     *
     * @return the document's current state
     */
    public DocumentStateCode getCurrentState() {
        return currentState;
    }

    /**
     * Returns a code that can be used to locate the document.
     *
     * @return the document's security code
     */
    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * Returns the document's registration receipt.
     *
     * @return the document's registration receipt
     */
    public JsonNode getReceipt() {
        return receipt;
    }
}
