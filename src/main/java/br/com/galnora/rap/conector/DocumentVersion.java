/*
 * Ties each document stage to the string Jackson writes for it, so SIGNED serializes as
 * signedDocument.
 */
package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentVersion {
    GENERATED("generatedDocument"),
    SIGNED("signedDocument"),
    REGISTERED("registeredDocument");

    private final String version;

    @JsonCreator
    DocumentVersion(final String version) {
        this.version = version;
    }

    /**
     * Serialization emits the stored string, not the constant name.
     */
    @JsonValue
    public String toValue() {
        return this.version;
    }
}
