/*
 * Converts between integer signature-state codes and enum constants in both directions: Jackson
 * reads a number through forValue and writes a constant back through toValue.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentSignatureState {

    // Not signed
    NOT_SIGNED(0),

    // Signature in processing or signed
    PROCESSING_OR_SIGNED(1),

    // Signed
    SIGNED(2);

    private final int code;

    private DocumentSignatureState(int code) {
        this.code = code;
    }

    @JsonCreator
    public static DocumentSignatureState forValue(int code) {
        for (DocumentSignatureState state : values()) {
            if (state.code == code) {
                return state;
            }
        }

        // An unmatched code gives null instead of throwing.
        return null;
    }

    @JsonValue
    public int toValue() {
        return code;
    }
}
