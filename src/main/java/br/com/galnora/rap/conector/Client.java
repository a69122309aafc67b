package br.com.galnora.rap.conector;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

/**
 * Wraps one RestTemplate for the document web services. Paths are appended to baseUrl by plain
 * string concatenation, and every path starts with "/", so a baseUrl ending in "/" produces "//".
 * The access token is fixed when the object is built; nothing in this class refreshes it.
 */
public class Client {

    private final RestTemplate client;
    private final String baseUrl;

    /**
     * Constructs a new {@code Client} instance.
     *
     * @param baseUrl base URL for the web services
     * @param email email to use in authentication
     * @param password password to use in authentication
     *
     * @throws ResourceAccessException if the server is not reachable
     * @throws HttpClientErrorException if {@code email} or {@code password} is invalid
     */
    public Client(String baseUrl, String email, String password) {
        // Only JSON and form converters are registered
        List<HttpMessageConverter<?>> converters = new ArrayList<>();
        // Setting this list replaces RestTemplate's default converters. Bodies can only be read as
        // JsonNode or Jackson-bound classes, and written as JSON or as forms. The file downloads
        // avoid converters by reading the raw response through a ResponseExtractor.
        converters.add(new MappingJackson2HttpMessageConverter());
        converters.add(new FormHttpMessageConverter());

        client = new RestTemplate();
        // Converters must be set before the first request, which is the authentication POST below.
        client.setMessageConverters(converters);
        this.baseUrl = baseUrl;

        // Whether to authenticate at all is optional
        JsonNode session = null;

        // Authentication runs only when both values are non-null. If either is null, the client is
        // built without a session.
        if (email != null && password != null) {
            // The Jackson converter serialises this map as the JSON object {"email": ...,
            // "password": ...}.
            Map<String, String> map = new HashMap<>(2);

            map.put("email", email);
            map.put("password", password);

            // POST the authentication data to obtain a session token
            session = client.postForObject(
                    baseUrl + "/users/auth", map, JsonNode.class);
        }

        // Use an interceptor to add an authorization header to all future requests
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

        // The authentication response is expected to carry an "accessToken" field. Without a
        // session, the interceptor is still installed, but with a null token.
        interceptors.add(new RequestInterceptor(session != null ?
                session.get("accessToken").asText() : null));

        // Interceptors are attached only after the login call, so the authentication request
        // itself never carries this header.
        client.setInterceptors(interceptors);
    }

    /**
     * Constructs a new {@code Client} instance using no authentication.
     *
     * @param baseUrl base URL for the web services
     *
     * @throws ResourceAccessException if the server is not reachable
     */
    public Client(String baseUrl) {
        // Both credentials are null, so the constructor skips the authentication POST.
        this(baseUrl, null, null);
    }

    /**
     * Submits a new document for processing.
     *
     * @param documentType document type
     * @param documentData document metadata in JSON format
     * @param documentFiles document files
     *
     * @return id(s) of the newly created document(s)
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public List<Integer> insertDocuments(DocumentType documentType, String documentData,
            List<ByteArrayResource> documentFiles) {

        // Multipart is set explicitly. When no files are given every value is a String, and the
        // form converter would otherwise send application/x-www-form-urlencoded.
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // LinkedMultiValueMap keeps insertion order and allows repeated keys, which lets several
        // file parts share one name.
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

        body.add("documentData", documentData);
        body.add("documentType", String.valueOf(documentType.toValue()));

        // With a null list the request carries only documentData and documentType.
        if (documentFiles != null) {
            HttpHeaders partHeaders = new HttpHeaders();
            MediaType contentType;

            // Only VISUAL_REP_DEGREE files go as PDF; every other type is sent as XML. All files
            // in one call share these part headers, so they cannot differ in content type.
            if (documentType == DocumentType.VISUAL_REP_DEGREE) {
                contentType = MediaType.valueOf("application/pdf");
            } else {
                contentType = MediaType.APPLICATION_XML;
            }

            partHeaders.setContentType(contentType);

            // A plain ByteArrayResource has no filename. The Map overload overrides getFilename so
            // each part carries one.
            for (ByteArrayResource documentFile : documentFiles) {
                HttpEntity<ByteArrayResource> fileEntity =
                    new HttpEntity<ByteArrayResource>(documentFile, partHeaders);

                // Each file is added under the same "documentFile" key, so the server receives one
                // part per file, in list order.
                body.add("documentFile", fileEntity);
            }
        }

        HttpEntity<MultiValueMap<String, Object>> requestEntity =
            new HttpEntity<MultiValueMap<String, Object>>(body, headers);

        JsonNode json = client.postForObject(
                baseUrl + "/documents", requestEntity, JsonNode.class);

        // The server may respond with an array of document objects
        // instead of a single object
        if (json.has("documentId")) {
            // A single-object response becomes a one-element list, so callers always get a list.
            ArrayList<Integer> ids = new ArrayList<>(1);

            ids.add(json.get("documentId").asInt());
            return ids;
        }

        // Otherwise the response is walked as an array, and ids keep the array's order. An empty
        // array yields an empty list.
        List<Integer> ids = new ArrayList<>();

        for (JsonNode item : json) {
            ids.add(item.get("documentId").asInt());
        }

        return ids;
    }

    /**
     * Submits a new document for processing.
     *
     * @param documentType document type
     * @param documentData document metadata in JSON format
     * @param documentFiles document files
     *
     * @return id(s) of the newly created document(s)
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     * @throws IOException if an I/O error occurs
     */
    public List<Integer> insertDocuments(DocumentType documentType, String documentData,
            final Map<String, InputStream> documentFiles) throws IOException {
        // A null map is passed on as a null list, which sends no file parts.
        List<ByteArrayResource> documentFilesResources = null;

        if (documentFiles != null) {
            documentFilesResources = new ArrayList<>(documentFiles.size());

            // Part order follows the map's iteration order; with a HashMap that order is
            // unspecified. Each stream is read fully into memory and left open, so closing it is
            // the caller's job.
            for (final Map.Entry<String, InputStream> entry : documentFiles.entrySet()) {
                ByteArrayResource documentFileResource =
                    new ByteArrayResource(StreamUtils.copyToByteArray(entry.getValue())) {
                        // The map key becomes the part's filename.
                        @Override
                        public String getFilename() {
                            return entry.getKey();
                        }
                    };

                documentFilesResources.add(documentFileResource);
            }
        }

        return insertDocuments(documentType, documentData, documentFilesResources);
    }

    /**
     * Submits a new document for processing.
     *
     * @param documentType document type
     * @param documentData document metadata in JSON format
     * @param documentFile document file
     *
     * @return id of the newly created document
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public int insertDocument(DocumentType documentType, String documentData,
            ByteArrayResource documentFile) {
        List<ByteArrayResource> documentFiles = null;

        if (documentFile != null) {
            documentFiles = new ArrayList<>(1);
            documentFiles.add(documentFile);
        }

        // Only the first returned id is given back, even if the server creates several documents.
        return insertDocuments(documentType, documentData, documentFiles).get(0);
    }

    /**
     * Submits a new document for processing.
     *
     * @param documentType document type
     * @param documentData document metadata in JSON format
     * @param documentFileName document file name
     * @param documentFileStream document file
     *
     * @return id of the newly created document
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     * @throws IOException if an I/O error occurs
     */
    public int insertDocument(DocumentType documentType, String documentData,
            String documentFileName, InputStream documentFileStream) throws IOException {
        Map<String, InputStream> documentFiles = null;

        // If either the name or the stream is null, the document is submitted without a file.
        if (documentFileName != null && documentFileStream != null) {
            documentFiles = new HashMap<>(1);
            documentFiles.put(documentFileName, documentFileStream);
        }

        return insertDocuments(documentType, documentData, documentFiles).get(0);
    }

    /**
     * Replaces a document with a new version.
     *
     * This can be used when a document failed to process and the
     * client wishes to send a new document file in its place.
     *
     * @param documentId document id (previously returned by {@code insertDocuments}
     *        and others)
     * @param documentType document type
     * @param documentData document metadata in JSON format
     * @param documentFile document file
     * @param updateDescription update description
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public void updateDocument(int documentId, DocumentType documentType,
            String documentData, ByteArrayResource documentFile,
            String updateDescription) {

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

        // Every field is optional here. A null argument is left out of the body entirely rather
        // than sent as empty.
        if (documentType != null) {
            body.add("documentType", String.valueOf(documentType.toValue()));
        }

        if (documentData != null) {
            body.add("documentData", documentData);
        }

        if (documentFile != null) {
            HttpHeaders partHeaders = new HttpHeaders();
            // With a null documentType the file part is sent as XML.
            partHeaders.setContentType(documentType == DocumentType.VISUAL_REP_DEGREE
                ? MediaType.valueOf("application/pdf") : MediaType.APPLICATION_XML);

            HttpEntity<ByteArrayResource> fileEntity =
                new HttpEntity<ByteArrayResource>(documentFile, partHeaders);

            body.add("documentFile", fileEntity);
        }

        if (updateDescription != null) {
            body.add("updateDescription", updateDescription);
        }

        HttpEntity<MultiValueMap<String, Object>> requestEntity =
            new HttpEntity<MultiValueMap<String, Object>>(body, headers);

        // {id} is filled from documentId by template expansion. put discards any response body.
        client.put(baseUrl + "/documents/{id}",
                requestEntity, documentId);
    }

    /**
     * Replaces a document with a new version.
     *
     * This can be used when a document failed to process and the
     * client wishes to send a new document file in its place.
     *
     * @param documentId document id (previously returned by {@code insertDocuments}
     *        and others)
     * @param documentType document type
     * @param documentData document metadata in JSON format
     * @param documentFile document file
     * @param updateDescription update description
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     * @throws IOException if an I/O error occurs
     */
    public void updateDocument(int documentId, DocumentType documentType,
            String documentData, InputStream documentFile,
            String updateDescription) throws IOException {
        // The whole stream is copied into memory and left open.
        ByteArrayResource documentFileResource =
            new ByteArrayResource(StreamUtils.copyToByteArray(documentFile)) {
                // The name is always "document.xml", even when the part is sent as PDF.
                @Override
                public String getFilename() {
                    // Must provide a filename to mark a part as a file
                    return "document.xml";
                }
            };

        updateDocument(documentId, documentType, documentData,
                documentFileResource, updateDescription);
    }

    /**
     * Obtains a stored document (excluding the document files).
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public Document getDocument(int documentId) {
        return client.getForObject(baseUrl +
                "/documents/{id}", Document.class, documentId);
    }

    /**
     * Obtains a stored document (excluding the document files) using its
     * unique security code.
     *
     * @param securityCode document security code
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public Document getDocument(String securityCode) {
        // This uses the same path template as the id lookup; the security code is substituted into
        // the {securityCode} segment.
        return client.getForObject(baseUrl +
                "/documents/{securityCode}", Document.class, securityCode);
    }

    /**
     * Obtains a document's current state.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public DocumentState getDocumentState(int documentId) {
        return client.getForObject(baseUrl + "/documents/{id}/state",
                DocumentState.class, documentId);
    }

    /**
     * Obtains a document's state history.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public DocumentStateTransition[] getDocumentHistory(int documentId) {
        // The response is a JSON array. Each entry binds to DocumentStateTransition, whose
        // signatures are always null.
        return client.getForObject(baseUrl + "/documents/{id}/history",
                DocumentStateTransition[].class, documentId);
    }

    /**
     * Obtains a stored document's state history using its unique security code.
     *
     * @param securityCode document security code
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public DocumentStateTransition[] getDocumentHistory(String securityCode) {
        return client.getForObject(baseUrl + "/documents/{securityCode}/history",
                DocumentStateTransition[].class, securityCode);
    }

    /**
     * Obtains a document's registration receipt.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public JsonNode getDocumentReceipt(int documentId) {
        return client.getForObject(baseUrl + "/documents/{id}/receipt",
                JsonNode.class, documentId);
    }

    /**
     * Downloads a version of the file representing a stored document
     * and submits it to processing by a callback.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param version desired document version
     * @param responseExtractor document file callback
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public <T> T downloadDocumentFile(int documentId, DocumentVersion version,
            ResponseExtractor<T> responseExtractor) {
        // The extractor receives the raw response. RestTemplate closes the response once
        // extractData returns, so the body must be fully consumed inside the callback.
        return client.execute(baseUrl + "/documents/{id}/files/{version}",
                HttpMethod.GET, null, responseExtractor, documentId, version.toValue());
    }

    /**
     * Downloads a version of the file representing a stored document
     * and writes it to an output stream.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param version desired document version
     * @param outputStream document file output stream
     *
     * @return number of bytes written
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public int downloadDocumentFile(final int documentId, DocumentVersion version,
            final OutputStream outputStream) {
        // The int result counts the bytes copied.
        return downloadDocumentFile(documentId, version, new ResponseExtractor<Integer>() {
            @Override
            public Integer extractData(ClientHttpResponse res) throws IOException {
                // StreamUtils.copy leaves both streams open; outputStream stays owned by the
                // caller.
                return StreamUtils.copy(res.getBody(), outputStream);
            }
        });
    }

    /**
     * Retrieves a stored document file by document type, client id and
     * your number, and submits it to processing by a callback.
     *
     * @param documentType document type
     * @param clientId client id
     * @param yourNumber your number
     * @param responseExtractor document file callback
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public <T> T retrieveDocumentFile(DocumentType documentType, String clientId,
            String yourNumber, ResponseExtractor<T> responseExtractor) {
        // Query values are filled by template expansion rather than concatenated into the string.
        // documentType must be non-null because toValue() is called on it.
        return client.execute(baseUrl + "/documents/retrieve" +
                "?documentType={documentType}&clientId={clientId}&yourNumber={yourNumber}",
                HttpMethod.GET, null, responseExtractor,
                documentType.toValue(), clientId, yourNumber);
    }

    /**
     * Retrieves a stored document file by document type, client id and
     * your number, and writes it to an output stream.
     *
     * @param documentType document type
     * @param clientId client id
     * @param yourNumber your number
     * @param outputStream document file output stream
     *
     * @return number of bytes written
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public int retrieveDocumentFile(DocumentType documentType, String clientId,
                String yourNumber, final OutputStream outputStream) {
        return retrieveDocumentFile(documentType, clientId, yourNumber,
            new ResponseExtractor<Integer>() {
                @Override
                public Integer extractData(ClientHttpResponse res) throws IOException {
                    return StreamUtils.copy(res.getBody(), outputStream);
                }
            });
    }

    /**
     * Checks the authenticity of a given document file.
     *
     * @param documentFile document file
     * @param documentType document type
     *
     * @return document authenticity result
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public DocumentAuthenticityResult authenticateDocument(
            ByteArrayResource documentFile, DocumentType documentType) {

        HttpHeaders partHeaders = new HttpHeaders();
        MediaType contentType;

        // This follows the same rule as insertion: PDF only for VISUAL_REP_DEGREE, XML otherwise.
        if (documentType == DocumentType.VISUAL_REP_DEGREE) {
            contentType = MediaType.valueOf("application/pdf");
        } else {
            contentType = MediaType.APPLICATION_XML;
        }

        partHeaders.setContentType(contentType);

        HttpEntity<ByteArrayResource> fileEntity =
            new HttpEntity<ByteArrayResource>(documentFile, partHeaders);

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

        body.add("documentFile", fileEntity);
        // documentType must not be null here, since toValue() is called on it.
        body.add("documentType", String.valueOf(documentType.toValue()));

        HttpEntity<MultiValueMap<String, Object>> requestEntity =
            new HttpEntity<MultiValueMap<String, Object>>(body, headers);

        return client.postForObject(baseUrl +
                "/documents/authenticate", requestEntity,
                DocumentAuthenticityResult.class);
    }

    /**
     * Checks the authenticity of a given document file.
     *
     * @param documentFile document file
     * @param documentType document type
     *
     * @return document authenticity result
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     * @throws IOException if an I/O error occurs
     */
    public DocumentAuthenticityResult authenticateDocument(
            InputStream documentFile, DocumentType documentType)
            throws IOException {

        // The stream is read fully and left open. The filename is fixed at "document.xml" whatever
        // the type.
        ByteArrayResource documentFileResource =
            new ByteArrayResource(StreamUtils.copyToByteArray(documentFile)) {
                @Override
                public String getFilename() {
                    return "document.xml";
                }
            };

        return authenticateDocument(documentFileResource, documentType);
    }

    /**
     * Transitions a document to the <em>suspended</em> state.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param reason state transition reason
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public void suspendDocument(int documentId, String reason) {
        // This is sent as the JSON object {"reason": ...}. A null reason is serialised as
        // "reason": null. The JSON response is read and discarded.
        Map<String, String> map = new HashMap<>(1);

        map.put("reason", reason);

        client.postForObject(baseUrl + "/documents/{id}/suspend",
                map, JsonNode.class, documentId);
    }

    /**
     * Reactivates a document.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param reason state transition reason
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public void activateDocument(int documentId, String reason) {
        // This uses the same body shape as suspendDocument; only the path differs.
        Map<String, String> map = new HashMap<>(1);

        map.put("reason", reason);

        client.postForObject(baseUrl + "/documents/{id}/activate",
                map, JsonNode.class, documentId);
    }

    /**
     * Transitions a document to the <em>revoked</em> state.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param reason revocation reason
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public void revokeDocument(int documentId, String reason) {
        // This uses the same body shape as suspendDocument; only the path differs.
        Map<String, String> map = new HashMap<>(1);

        map.put("reason", reason);

        client.postForObject(baseUrl + "/documents/{id}/revoke",
                map, JsonNode.class, documentId);
    }

    /**
     * Forces a document to be processed again from a given point.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param step processing step from which to retry
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public void retryProcessing(int documentId, DocumentProcessingStep step) {
        String endpoint;

        // PROCESSING maps to "restart-processing". Every other step maps to "retry-" plus its
        // value; for example, SIGNATURE posts to /documents/{id}/retry-signature. step must be
        // non-null.
        if (step == DocumentProcessingStep.PROCESSING) {
            endpoint = "restart-processing";
        } else {
            endpoint = "retry-" + step.toValue();
        }

        // The POST has no body; the whole action is chosen by the path.
        client.postForObject(baseUrl + "/documents/{id}/{endpoint}",
                null, JsonNode.class, documentId, endpoint);
    }

    /**
     * Lists individual stored documents (not groups of documents).
     * Results are paginated.
     *
     * @param state desired document state (only documents in this state will be listed)
     * @param page desired page number
     * @param limit maximum number of documents to list per page
     *
     * @return an array of the documents found in the requested page
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public Document[] listDocuments(DocumentStateCode state, int page, int limit) {
        // The state is sent as its numeric code; for example, VALID gives state=10.
        return client.getForObject(baseUrl + "/documents?" +
                "state={state}&page={page}&limit={limit}",
                Document[].class, state.toValue(), page, limit);
    }

    /**
     * Lists individual stored documents (not groups of documents).
     * Results are paginated.
     *
     * @param page desired page number
     * @param limit maximum number of documents to list per page
     *
     * @return an array of the documents found in the requested page
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public Document[] listDocuments(int page, int limit) {
        return client.getForObject(baseUrl + "/documents?" +
                "page={page}&limit={limit}",
                Document[].class, page, limit);
    }

    /**
     * Deletes a document.  The {@code cascade} argument dictates
     * whether documents which reference the deletion target should
     * also be deleted.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     * @param cascade whether to permit cascade deletion
     *
     * @return number of deleted documents
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public int deleteDocument(int documentId, boolean cascade) {
        // exchange is used because RestTemplate.delete returns no body, and the deletion count
        // comes from the response. cascade expands to "true" or "false".
        ResponseEntity<JsonNode> response = client.exchange(baseUrl +
                "/documents/{id}?cascade={cascade}",
                HttpMethod.DELETE, null, JsonNode.class,
                documentId, cascade);

        // The count is read from the response's "deletedDocuments" field.
        return response.getBody().get("deletedDocuments").asInt();
    }

    /**
     * Deletes a document without cascade deletion.
     *
     * @param documentId document id (previously returned by {@code insertDocuments})
     *
     * @return number of deleted documents
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public int deleteDocument(int documentId) {
        return deleteDocument(documentId, false);
    }

    /**
     * Obtains a group of documents.
     *
     * @param groupId group id
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public DocumentGroup getGroup(String groupId) {
        // {id} is filled from groupId by template expansion.
        return client.getForObject(baseUrl + "/groups/{id}", DocumentGroup.class, groupId);
    }

    /**
     * Lists stored groups of documents.  Results are paginated.
     *
     * @param page desired page number
     * @param limit maximum number of groups to list per page
     *
     * @return an array of the groups found in the requested page
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public DocumentGroup[] listGroups(int page, int limit) {
        return client.getForObject(baseUrl + "/groups?" +
                "page={page}&limit={limit}", DocumentGroup[].class,
                page, limit);
    }

    /**
     * Deletes a group of documents.
     *
     * @param groupId group id
     *
     * @return number of deleted documents
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public int deleteGroup(String groupId) {
        // This is a DELETE without the cascade parameter. The count comes from the same
        // "deletedDocuments" field as deleteDocument.
        ResponseEntity<JsonNode> response = client.exchange(baseUrl +
                "/groups/{id}", HttpMethod.DELETE, null, JsonNode.class,
                groupId);

        return response.getBody().get("deletedDocuments").asInt();
    }

    /**
     * Returns the current health status reported by the server.
     *
     * @return JSON object describing the server's health status
     *
     * @throws HttpClientErrorException if the client provided invalid data
     * @throws HttpServerErrorException if the server could not perform the requested operation
     */
    public JsonNode performHealthCheck() {
        return client.getForObject(baseUrl + "/health", JsonNode.class);
    }
}
