/*
 * Exercises Client end to end against an in-memory RapServer. A fresh server is started on a free
 * loopback port before each test and stopped after it, so document and group ids start at 1 in
 * every test and no tokens or registrations carry over. The first block of tests drives one client
 * operation each: submitting, updating, reading, downloading, authenticating, changing state,
 * listing and deleting. The second block covers the rules those operations rest on: sign-in,
 * not-found answers, a document sent without a file, authenticity of unknown and revoked files,
 * and unknown codes. The helpers derive a document's data and file from one name, so that its
 * yourNumber, content and hash line up across calls.
 */
package br.com.galnora.rap.conector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnora.rap.conector.params.Authorization;
import br.com.galnora.rap.conector.params.ListDocumentParams;
import br.com.galnora.rap.conector.params.Month;
import com.fasterxml.jackson.databind.JsonNode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.HttpClientErrorException;
import rapserver.RapServer;

class ClientTest {

    /**
     * The only account the server is started with; any other password is refused, which
     * refusesAWrongPasswordAndCallsWithoutSignIn relies on.
     */
    private static final String EMAIL = "user@example.com";
    private static final String PASSWORD = "secret";
    private static final DocumentType DEGREE = DocumentType.DIGITAL_DEGREE;

    private RapServer server;
    private Client client;

    /**
     * Port 0 lets the server pick a free port. A new server for each test is what makes fixed
     * expectations such as ids 1 to 5 or four groups hold.
     */
    @BeforeEach
    void start() throws IOException {
        server = RapServer.start(0, EMAIL, PASSWORD);
        client = new Client(server.getUrl(), EMAIL, PASSWORD);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Every document gets clientId c1 and one signer, Ana, tagged rector. Only yourNumber varies,
     * and the file retrieval and authenticity checks match on it.
     */
    private static String data(String yourNumber) {
        return "{\"clientId\": \"c1\", \"yourNumber\": \"" + yourNumber + "\","
            + " \"signers\": [{\"signer\": \"Ana\", \"tag\": \"rector\"}]}";
    }

    /**
     * Different names give different bytes and so different SHA-256 hashes, which lets the
     * authenticity tests find one file and miss another.
     */
    private static byte[] xml(String name) {
        return ("<diploma>" + name + "</diploma>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Submits one XML degree whose yourNumber and content both come from name, and returns the id
     * given to it.
     */
    private int insert(String name) {
        return client.insertDocument(DEGREE, data(name), new ByteArrayResource(xml(name)));
    }

    // One test a job

    @Test
    void signsInOrUsesNoSignIn() {
        // Listing only succeeds if the sign-in in start produced a token, since an anonymous list
        // call gets 401. A client built from the URL alone can still reach the health check.
        assertEquals(0, client.listDocuments(1, 10).length);
        assertEquals("UP", new Client(server.getUrl()).performHealthCheck().get("status").asText());
    }

    @Test
    void submitsDocumentsOneIdAFile() throws IOException {
        // Five files are sent through four calls: a single resource, a named stream, a list of two
        // resources and a map holding one stream. Ids 1 to 5 in order show that each file gets its
        // own id and that list and map forms return one id per file.
        List<Integer> ids = new ArrayList<>();
        ids.add(client.insertDocument(DEGREE, data("a"), new ByteArrayResource(xml("a"))));
        ids.add(client.insertDocument(DEGREE, data("b"), "b.xml", new ByteArrayInputStream(xml("b"))));
        ids.addAll(client.insertDocuments(DEGREE, data("c"),
                Arrays.asList(new ByteArrayResource(xml("c1")), new ByteArrayResource(xml("c2")))));
        Map<String, InputStream> files = new LinkedHashMap<>();
        files.put("d.xml", new ByteArrayInputStream(xml("d")));
        ids.addAll(client.insertDocuments(DEGREE, data("d"), files));

        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids);
        // Id 4 is the second file of the list call; it is processed to VALID like a single
        // submission.
        assertEquals(DocumentStateCode.VALID, client.getDocument(4).getCurrentState());
        // Each call forms one group, so there are four groups. The third group holds the two files
        // of the list call.
        DocumentGroup[] groups = client.listGroups(1, 10);
        assertEquals(4, groups.length);
        assertEquals(2, groups[2].getStubs().length);
    }

    @Test
    void replacesADocumentWithANewVersion() throws IOException {
        int id = insert("v1");
        // The update only replaces the file and gives a description. The document then sits at
        // READY_TO_CREATE with that description instead of being processed again.
        client.updateDocument(id, null, null, new ByteArrayResource(xml("v2")), "second version");
        DocumentState state = client.getDocumentState(id);
        assertEquals(DocumentStateCode.READY_TO_CREATE, state.getStateCode());
        assertEquals("second version", state.getDescription());

        client.updateDocument(id, DEGREE, data("v3"), new ByteArrayInputStream(xml("v3")), "third version");
        // Only the retry regenerates the document, so the generated version downloaded next must
        // hold the v3 bytes.
        client.retryProcessing(id, DocumentProcessingStep.GENERATION);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.downloadDocumentFile(id, DocumentVersion.GENERATED, out);
        assertArrayEquals(xml("v3"), out.toByteArray());

        // A visual representation degree is sent as a PDF rather than XML, both on insert and on
        // update. The description read back afterwards shows that the update was accepted.
        byte[] pdf = "%PDF-1.4 v2".getBytes(StandardCharsets.UTF_8);
        int visual = client.insertDocument(DocumentType.VISUAL_REP_DEGREE, data("p"), new ByteArrayResource(pdf));
        client.updateDocument(visual, DocumentType.VISUAL_REP_DEGREE, null, new ByteArrayResource(pdf), "new PDF");
        assertEquals("new PDF", client.getDocumentState(visual).getDescription());
    }

    @Test
    void readsADocumentByIdAndBySecurityCode() {
        int id = insert("a");
        Document document = client.getDocument(id);
        assertEquals(DocumentStateCode.VALID, document.getCurrentState());
        // This client has no sign-in. A lookup by security code must still work and resolve to the
        // same id and receipt as the lookup by id.
        Document bySecurityCode = new Client(server.getUrl()).getDocument(document.getSecurityCode());
        assertEquals(id, bySecurityCode.getId());
        assertEquals(document.getReceipt(), bySecurityCode.getReceipt());
    }

    @Test
    void readsTheStateAndSigners() {
        // An inserted document is processed to completion at once, so the single signer from data
        // is already SIGNED.
        DocumentState state = client.getDocumentState(insert("a"));
        assertEquals(DocumentStateCode.VALID, state.getStateCode());
        DocumentSignature signature = state.getSignatures()[0];
        assertEquals("Ana", signature.getSigner());
        assertEquals("rector", signature.getTag());
        assertEquals(DocumentSignatureState.SIGNED, signature.getSignatureState());
        // The server sends an empty object as the substitute; the test expects the client to read
        // it as null.
        assertNull(signature.getSubstituteSigner());
    }

    @Test
    void readsTheHistoryByIdAndBySecurityCode() {
        int id = insert("a");
        // Processing records four transitions: ready, created, signed and registered. The first
        // therefore starts from UNKNOWN, and the fourth goes from SIGNED to VALID. The lookup by
        // security code must give the same four.
        DocumentStateTransition[] history = client.getDocumentHistory(id);
        assertEquals(DocumentStateCode.UNKNOWN, history[0].getPreviousStateCode());
        assertEquals(DocumentStateCode.SIGNED, history[3].getPreviousStateCode());
        assertEquals(DocumentStateCode.VALID, history[3].getStateCode());
        assertEquals(4, client.getDocumentHistory(client.getDocument(id).getSecurityCode()).length);
    }

    @Test
    void readsTheReceipt() throws Exception {
        // docHash must be the lowercase hex SHA-256 of the submitted bytes.
        JsonNode receipt = client.getDocumentReceipt(insert("a"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(xml("a"));
        // Signum 1 keeps the BigInteger positive. %064x restores leading zeros: a digest starting
        // 0x00 0x1f would otherwise print as 62 digits starting 1f.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), receipt.get("docHash").asText());
    }

    @Test
    void downloadsEachVersionOfTheFile() {
        int id = insert("a");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream form returns the number of bytes written, which must equal the file length.
        assertEquals(xml("a").length, client.downloadDocumentFile(id, DocumentVersion.REGISTERED, out));
        assertArrayEquals(xml("a"), out.toByteArray());
        // The callback form hands over the response and returns whatever the callback returns,
        // here the body as bytes.
        byte[] signed = client.downloadDocumentFile(id, DocumentVersion.SIGNED,
            res -> StreamUtils.copyToByteArray(res.getBody()));
        assertArrayEquals(xml("a"), signed);
    }

    @Test
    void retrievesAFileByTypeClientIdAndYourNumber() {
        insert("a");
        insert("b");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both documents share clientId c1, so yourNumber b alone picks which registered file
        // comes back.
        client.retrieveDocumentFile(DEGREE, "c1", "b", out);
        assertArrayEquals(xml("b"), out.toByteArray());
        byte[] a = client.retrieveDocumentFile(DEGREE, "c1", "a",
            res -> StreamUtils.copyToByteArray(res.getBody()));
        assertArrayEquals(xml("a"), a);
    }

    @Test
    void checksAFilesAuthenticity() throws IOException {
        int id = insert("a");
        // The file was just registered, so it matches and has one confirmation; its clientId,
        // yourNumber and hash must agree with the stored document and receipt.
        DocumentAuthenticityResult result = client.authenticateDocument(new ByteArrayResource(xml("a")), DEGREE);
        assertTrue(result.isValid());
        assertEquals("c1", result.getClientId());
        assertEquals("a", result.getYourNumber());
        assertEquals(client.getDocumentReceipt(id).get("docHash").asText(), result.getDocHash());
        assertEquals(1, result.getConfirmations());
        assertNull(result.getRevocationDate());

        // Registering the unrelated file b raises the confirmations of a to 2, because the count
        // covers every registration made since a's, including its own.
        insert("b");
        result = client.authenticateDocument(new ByteArrayInputStream(xml("a")), DEGREE);
        assertEquals(2, result.getConfirmations());
    }

    @Test
    void suspendsReactivatesAndRevokes() {
        int id = insert("a");
        // The suspension reason becomes the state's additional info. Activating then returns the
        // document to VALID, and revoking moves it to REVOKED.
        client.suspendDocument(id, "under review");
        DocumentState state = client.getDocumentState(id);
        assertEquals(DocumentStateCode.SUSPENDED, state.getStateCode());
        assertEquals("under review", state.getAdditionalInfo());
        client.activateDocument(id, "reviewed");
        assertEquals(DocumentStateCode.VALID, client.getDocument(id).getCurrentState());
        client.revokeDocument(id, "issued in error");
        assertEquals(DocumentStateCode.REVOKED, client.getDocument(id).getCurrentState());
    }

    @Test
    void retriesProcessingFromAStep() {
        int id = insert("a");
        String dltId = client.getDocumentReceipt(id).get("dltId").asText();
        // Retrying registration registers the document again and advances the server's
        // registration count, so the dlt id read before must differ from the new one.
        client.retryProcessing(id, DocumentProcessingStep.REGISTRATION);
        assertNotEquals(dltId, client.getDocumentReceipt(id).get("dltId").asText());

        client.revokeDocument(id, "issued in error");
        // Retrying revocation adds another transition out of REVOKED that repeats the stored
        // reason, without asking for it again.
        client.retryProcessing(id, DocumentProcessingStep.REVOCATION);
        DocumentStateTransition[] history = client.getDocumentHistory(id);
        assertEquals(DocumentStateCode.REVOKED, history[history.length - 1].getPreviousStateCode());
        assertEquals("issued in error", history[history.length - 1].getAdditionalInfo());
    }

    @Test
    void listsDocumentsPagedAndByState() {
        insert("a");
        insert("b");
        // A null file makes processing fail, leaving this document, id 3, in ERROR_DURING_CREATION
        // while the others become VALID.
        int failed = client.insertDocument(DEGREE, data("c"), null);
        insert("d");
        // Page 2 with limit 2 covers the third and fourth documents in id order: the failed one
        // and id 4.
        Document[] second = client.listDocuments(2, 2);
        assertEquals(failed, second[0].getId());
        assertEquals(4, second[1].getId());
        // Filtering by state returns only the document that failed.
        Document[] errors = client.listDocuments(DocumentStateCode.ERROR_DURING_CREATION, 1, 10);
        assertEquals(1, errors.length);
        assertEquals(failed, errors[0].getId());
    }

    @Test
    void deletesADocumentWithOrWithoutCascade() {
        List<Integer> pair = client.insertDocuments(DEGREE, data("a"),
                Arrays.asList(new ByteArrayResource(xml("a1")), new ByteArrayResource(xml("a2"))));
        int single = insert("b");
        // Deleting a document that is alone in its group removes just that one.
        assertEquals(1, client.deleteDocument(single));
        // With cascade, deleting the first of the pair also removes its group partner, so the
        // count is 2 and nothing is left.
        assertEquals(2, client.deleteDocument(pair.get(0), true));
        assertEquals(0, client.listDocuments(1, 10).length);
    }

    @Test
    void readsListsAndDeletesGroups() {
        insert("a");
        List<Integer> pair = client.insertDocuments(DEGREE, data("b"),
                Arrays.asList(new ByteArrayResource(xml("b1")), new ByteArrayResource(xml("b2"))));
        // With a page size of 1, page 2 is the second group, the pair. Its stubs keep insertion
        // order, so the second stub is the pair's second id.
        DocumentGroup[] groups = client.listGroups(2, 1);
        assertEquals(1, groups.length);
        DocumentStub[] stubs = client.getGroup(groups[0].getId()).getStubs();
        assertEquals(pair.get(1), stubs[1].getId());
        assertEquals(DEGREE, stubs[1].getDocumentType());
        // Deleting a group removes every member and reports the count. Only the group of a is
        // left.
        assertEquals(2, client.deleteGroup(groups[0].getId()));
        assertEquals(1, client.listGroups(1, 10).length);
    }

    @Test
    void performsAHealthCheck() {
        insert("a");
        // The health answer includes a count of stored documents, so one insert gives 1.
        assertEquals(1, client.performHealthCheck().get("documents").asInt());
    }

    @Test
    void buildsListParameters() {
        // The builder takes the month as an enum and the day separately. Reading the dates back
        // through Calendar, in the default time zone, checks that January 5 and March 7 land in
        // those fields. The authorization enum must come back as the lowercase text authorized.
        ListDocumentParams params = ListDocumentParams.builder().state(10).type(2)
            .authorization(Authorization.AUTHORIZED).cpf("12345678900")
            .startDate(2026, Month.JANUARY, 5).endDate(2026, Month.MARCH, 7)
            .page(2).limit(20).build();
        assertEquals("authorized", params.getAuthorization());
        Calendar start = Calendar.getInstance();
        start.setTime(params.getStartDate());
        assertEquals(Calendar.JANUARY, start.get(Calendar.MONTH));
        assertEquals(5, start.get(Calendar.DAY_OF_MONTH));
        Calendar end = Calendar.getInstance();
        end.setTime(params.getEndDate());
        assertEquals(Calendar.MARCH, end.get(Calendar.MONTH));
        assertEquals(Integer.valueOf(10), params.getState());
        assertEquals(Integer.valueOf(20), params.getLimit());
    }

    // The rules, branches and error paths that the jobs rest on

    @Test
    void refusesAWrongPasswordAndCallsWithoutSignIn() {
        // The constructor signs in at once, so a wrong password fails there with 401.
        HttpClientErrorException wrong = assertThrows(HttpClientErrorException.class,
            () -> new Client(server.getUrl(), EMAIL, "wrong"));
        assertEquals(HttpStatus.UNAUTHORIZED, wrong.getStatusCode());
        // A client without credentials is built without error and only fails, with 401, when it
        // calls something that needs sign-in.
        HttpClientErrorException anonymous = assertThrows(HttpClientErrorException.class,
            () -> new Client(server.getUrl()).listDocuments(1, 10));
        assertEquals(HttpStatus.UNAUTHORIZED, anonymous.getStatusCode());
    }

    @Test
    void answersNotFoundForAnUnknownDocument() {
        // Id 99 is never issued here, because each test starts with an empty server.
        HttpClientErrorException e = assertThrows(HttpClientErrorException.class,
            () -> client.getDocument(99));
        assertEquals(HttpStatus.NOT_FOUND, e.getStatusCode());
    }

    @Test
    void documentWithNoFileFailsUntilReplacedAndRestarted() throws IOException {
        // With no file, processing stops at ERROR_DURING_CREATION before any version or receipt
        // exists.
        int id = client.insertDocument(DEGREE, data("a"), null, null);
        assertEquals(DocumentStateCode.ERROR_DURING_CREATION, client.getDocumentState(id).getStateCode());
        // The missing receipt and the missing generated version must each surface as a NotFound
        // exception.
        assertThrows(HttpClientErrorException.NotFound.class, () -> client.getDocumentReceipt(id));
        assertThrows(HttpClientErrorException.NotFound.class,
            () -> client.downloadDocumentFile(id, DocumentVersion.GENERATED, new ByteArrayOutputStream()));

        // Adding the file by update and then restarting processing runs every step, so the
        // document reaches VALID.
        client.updateDocument(id, null, null, new ByteArrayInputStream(xml("a")), "file added");
        client.retryProcessing(id, DocumentProcessingStep.PROCESSING);
        assertEquals(DocumentStateCode.VALID, client.getDocument(id).getCurrentState());
    }

    @Test
    void authenticityOfAnUnknownFileAndOfARevokedDocument() {
        // A file that was never submitted still gets its hash back, but it matches no document, so
        // it is not valid and has no clientId.
        DocumentAuthenticityResult unknown = client.authenticateDocument(new ByteArrayResource(xml("x")), DEGREE);
        assertFalse(unknown.isValid());
        assertNotNull(unknown.getDocHash());
        assertNull(unknown.getClientId());

        int id = insert("a");
        client.revokeDocument(id, "issued in error");
        // A revoked document is still found by its hash and keeps its data. It is not valid, and
        // the result carries a revocation date.
        DocumentAuthenticityResult revoked = client.authenticateDocument(new ByteArrayResource(xml("a")), DEGREE);
        assertFalse(revoked.isValid());
        assertEquals("c1", revoked.getClientId());
        assertNotNull(revoked.getRevocationDate());
    }

    @Test
    void unknownCodes() {
        // A code outside the enum gives null for these three lookups, but ExternalDocumentType
        // throws IllegalArgumentException instead.
        assertNull(DocumentStateCode.forValue(999));
        assertNull(DocumentSignatureState.forValue(9));
        assertNull(DocumentType.forValue(3));
        assertThrows(IllegalArgumentException.class, () -> ExternalDocumentType.forValue(1));
    }
}
