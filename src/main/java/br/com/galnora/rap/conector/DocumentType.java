/*
 * Maps each document kind to the integer code Jackson reads and writes, so JSON carries numbers
 * rather than constant names.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentType {
    DIGITAL_DEGREE(2),
    ACADEMIC_DOC_MEC_DEGREE(4),
    VISUAL_REP_DEGREE(5);

    private final int typeCode;

    DocumentType(final int documentTypeCode) {
        this.typeCode = documentTypeCode;
    }

    @JsonCreator
    public static DocumentType forValue(int value) {
        for (DocumentType val : DocumentType.values()) {
            if (val.typeCode == value) return val;
        }

        // Codes with no matching constant, such as 3, yield null instead of failing.
        return null;
    }

    @JsonValue
    public int toValue() {
        return this.typeCode;
    }
}
