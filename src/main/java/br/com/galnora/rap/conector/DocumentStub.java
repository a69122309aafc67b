/*
 * Holds one group member's document id and type, built by Jackson from a JSON object, with the
 * type number mapped to a constant.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DocumentStub {

    /**
     * Boxed, so it may be null.
     */
    private final Integer id;
    private final DocumentType type;

    @JsonCreator
    private DocumentStub(@JsonProperty("documentId") Integer id,
                @JsonProperty("documentType") int type) {
        this.id = id;
        this.type = DocumentType.forValue(type);
    }

    public Integer getId() {
        return id;
    }

    public DocumentType getDocumentType() {
        return type;
    }
}
