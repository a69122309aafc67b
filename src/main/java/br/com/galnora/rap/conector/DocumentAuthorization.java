/*
 * Read-only holder of a document id, built by Jackson from the "documentId" property of a JSON
 * object.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DocumentAuthorization {
    private final int documentId;

    @JsonCreator
    public DocumentAuthorization(@JsonProperty("documentId") int documentId) {
        this.documentId = documentId;
    }

    public int getDocumentId() {
        return documentId;
    }
}
