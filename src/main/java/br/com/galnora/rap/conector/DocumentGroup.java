package br.com.galnora.rap.conector;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A group id plus stub entries for its documents.
 */
public class DocumentGroup {

    private final String id;
    /**
     * This is null when the response has no "documents" key.
     */
    private DocumentStub[] stubs;

    @JsonCreator
    private DocumentGroup(@JsonProperty("groupId") String id,
                @JsonProperty("documents") DocumentStub[] stubs) {

        this.id = id;
        this.stubs = stubs;
    }

    /**
     * Returns the group's unique id.
     *
     * @return the group's unique id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns this group's documents.
     *
     * @return this group's documents
     */
    public DocumentStub[] getStubs() {
        // This returns the internal array itself, so changes by the caller are visible here.
        return stubs;
    }
}
