package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Authenticity result bound from snake_case JSON keys. Dates arrive as epoch milliseconds.
 */
public class DocumentAuthenticityResult {

    private final boolean valid;
    private final String dltId;
    private final String txReceipt;
    private final String docHash;
    private final String registerRoot;
    private final String clientId;
    private final String yourNumber;
    private final int confirmations;
    private final Date registerDate;
    /**
     * This is the only non-final field, because it is assigned only for revoked documents and
     * otherwise stays null.
     */
    private Date revocationDate;

    /**
     * Primitive creator parameters default to 0 or false when a key is missing. An absent
     * revocation_date therefore reads as 0 and is treated as "not revoked".
     */
    @JsonCreator
    private DocumentAuthenticityResult(@JsonProperty("valid") boolean valid,
                @JsonProperty("dlt_id") String dltId,
                @JsonProperty("tx_receipt") String txReceipt,
                @JsonProperty("doc_hash") String docHash,
                @JsonProperty("register_root") String registerRoot,
                @JsonProperty("client_id") String clientId,
                @JsonProperty("your_number") String yourNumber,
                @JsonProperty("register_date") long registerDate,
                @JsonProperty("confirmations") int confirmations,
                @JsonProperty("revocation_date") long revocationDate) {

        this.valid            = valid;
        this.dltId            = dltId;
        this.txReceipt        = txReceipt;
        this.docHash          = docHash;
        this.registerRoot     = registerRoot;
        this.clientId         = clientId;
        this.yourNumber       = yourNumber;
        this.confirmations    = confirmations;
        // registerDate is always set; a missing or zero value becomes the epoch instant, not null.
        // For example, 1000 becomes one second after the epoch.
        this.registerDate     = new Date(registerDate);

        // A revocation date is only present for revoked documents
        if (revocationDate > 0) {
            this.revocationDate = new Date(revocationDate);
        }
    }

    /**
     * Returns whether the document is valid.
     *
     * @return whether the document is valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Returns a compound id that can be used to obtain the document's
     * registration on the declared DLT.
     *
     * @return a compound id that can be used to obtain the document's
     * registration on the declared DLT
     */
    public String getDltId() {
        return dltId;
    }

    /**
     * Returns the document's registration receipt.
     *
     * @return the document's registration receipt
     */
    public String getTxReceipt() {
        return txReceipt;
    }

    /**
     * Returns the document's hash.
     *
     * @return the document's hash
     */
    public String getDocHash() {
        return docHash;
    }

    /**
     * Returns the root hash on which the document was registered.
     *
     * @return the root hash on which the document was registered
     */
    public String getRegisterRoot() {
        return registerRoot;
    }

    /**
     * Returns the value of the {@code clientId} field declared during
     * document insertion.
     *
     * @return the {@code clientId} field declared during document insertion
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the value of the {@code yourNumber} field declared during
     * document insertion (if any).
     *
     * @return the {@code yourNumber} field declared during document insertion
     */
    public String getYourNumber() {
        return yourNumber;
    }

    /**
     * Returns the number of confirmations at the time the result was obtained.
     *
     * @return the number of confirmations at the time the result was obtained
     */
    public int getConfirmations() {
        return confirmations;
    }

    /**
     * Returns the time at which the document was registered.
     *
     * @return the time at which the document was registered
     */
    public Date getRegisterDate() {
        return registerDate;
    }

    /**
     * Returns the time at which the document was revoked (if applicable).
     *
     * @return the time at which the document was revoked (if applicable)
     */
    public Date getRevocationDate() {
        return revocationDate;
    }
}
