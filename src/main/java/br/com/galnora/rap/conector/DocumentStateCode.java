package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/* The values of these fields must match the codes sent by the server */
public enum DocumentStateCode {

    /**
     * Initial or unknown state
     */
    UNKNOWN(0),

    /**
     * Ready for document creation
     */
    READY_TO_CREATE(1),

    /**
     * Document created
     */
    CREATED(2),

    /**
     * Starting signing process
     */
    SIGNING_STARTING(3),

    /**
     * Signing process has started
     */
    SIGNING_STARTED(4),

    /**
     * Signing is in progress
     */
    SIGNING_IN_PROGRESS(5),

    /**
     * Document signed
     */
    SIGNED(6),

    /**
     * Ready to be registered
     */
    READY_FOR_REGISTRATION(7),

    /**
     * Registration process has started
     */
    REGISTRATION_STARTED(8),

    /**
     * Registration finished
     */
    REGISTRATION_FINISHED(9),

    /**
     * Document is valid
     */
    VALID(10),

    /**
     * Document is suspended
     */
    SUSPENDED(11),

    /**
     * Starting revocation process
     */
    REVOCATION_STARTED(12),

    /**
     * Revocation in progress
     */
    REVOCATION_IN_PROGRESS(13),

    /**
     * Document is revoked
     */
    REVOKED(14),

    // Errors

    /**
     * Error while preparing document creation
     */
    ERROR_DURING_CREATION_PREPARATION(500),

    /**
     * Error while creating the document
     */
    ERROR_DURING_CREATION(501),

    /**
     * Error while starting the signing process
     */
    ERROR_DURING_SIGNING_STARTING(502),

    /**
     * Error during signing
     */
    ERROR_DURING_SIGNING(503),

    /**
     * Error during registration
     */
    ERROR_DURING_REGISTRATION(504),

    /**
     * Error finishing registration
     */
    ERROR_FINISHING_REGISTRATION(505),

    /**
     * Error during revocation
     */
    ERROR_DURING_REVOCATION(506);

    /**
     * Normal states run from 0 to 14, and error states start at 500. Any other code, such as 15 or
     * 499, maps to null.
     */
    private final int code;

    private DocumentStateCode(int code) {
        this.code = code;
    }

    /**
     * Used both by Jackson and by the model classes that receive raw integer codes.
     */
    @JsonCreator
    public static DocumentStateCode forValue(int code) {
        for (DocumentStateCode state : values()) {
            if (state.code == code) {
                return state;
            }
        }

        return null;
    }

    /**
     * Serialised as its integer code.
     */
    @JsonValue
    public int toValue() {
        return code;
    }
}
