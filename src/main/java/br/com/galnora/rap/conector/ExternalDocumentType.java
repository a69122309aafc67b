/*
 * Fixes the external document types, each tied to one integer code. Jackson writes a constant as
 * its code through toValue and reads a code back through forValue.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExternalDocumentType implements AbstractDocumentType {
    EXTERNAL_DEGREE(6),
    EXTERNAL_ACADEMIC_DOC(7);

    private final int typeCode;

    ExternalDocumentType(int typeCode) {
        this.typeCode = typeCode;
    }

    @JsonCreator
    public static ExternalDocumentType forValue(int typeCode) {
        for (ExternalDocumentType type: values()) {
            if (type.typeCode == typeCode) return type;
        }
        throw new IllegalArgumentException("External type don't exists");
    }

    @JsonValue
    public int toValue() {
        return typeCode;
    };
}
