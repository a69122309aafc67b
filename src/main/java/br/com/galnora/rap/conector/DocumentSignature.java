package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Represents an entry in the list of registered signers.
 */
public class DocumentSignature {

    private final String signer;
    private final String tag;
    private final DocumentSignatureState state;
    private final boolean archivingSignature;
    /**
     * Kept as raw JSON so that "name" and "signatureState" can each be absent independently.
     */
    private final JsonNode substituteSigner;

    @JsonCreator
    private DocumentSignature(@JsonProperty("signer") String signer,
                @JsonProperty("tag") String tag,
                @JsonProperty("signatureState") int state,
                @JsonProperty("archivingSignature") boolean archivingSignature,
                @JsonProperty("substituteSigner") JsonNode substituteSigner) {

        this.signer = signer;
        this.tag = tag;
        // An unknown state code yields null.
        this.state = DocumentSignatureState.forValue(state);
        this.archivingSignature = archivingSignature;
        this.substituteSigner = substituteSigner;
    }

    /**
     * Returns the signer.
     *
     * @return the signer
     */
    public String getSigner() {
        return signer;
    }

    /**
     * Returns the signer's tag (if any).
     *
     * @return the signer's tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Returns the signer's signature state.
     *
     * @return the signer's signature state
     */
    public DocumentSignatureState getSignatureState() {
        return state;
    }

    /**
     * Returns whether the signer is configured as an archiving signer.
     *
     * @return whether the signer is configured as an archiving signer
     */
    public boolean isArchivingSignature() {
        return archivingSignature;
    }

    /**
     * Returns the name of the substitute signer, or {@code null} if none is given.
     *
     * @return the name of the substitute signer
     */
    public String getSubstituteSigner() {
        // substituteSigner is read without a null check, so the response must include it. A
        // missing "name" yields null.
        if (!substituteSigner.has("name")) {
            return null;
        }

        return substituteSigner.get("name").asText();
    }

    /**
     * Describes the substitute signer's signature state.
     *
     * @return the substitute signer's signature state
     */
    public DocumentSignatureState getSubstituteSignatureState() {
        // A missing "signatureState" yields null, and so does a code with no matching constant.
        if (!substituteSigner.has("signatureState")) {
            return null;
        }

        return DocumentSignatureState.forValue(substituteSigner.get("signatureState").asInt());
    }
}
