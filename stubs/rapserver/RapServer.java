/*
 * Stand-in for the RAP web service, for the tests and the example: the real
 * service can't be had here. It keeps what it is told in memory and computes
 * every answer from it. Generation, signing and registration are not rebuilt:
 * they keep the submitted file as each version, and registration chains the
 * SHA-256 hashes of the registered files in place of a DLT.
 */
package rapserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.springframework.util.StreamUtils;

public class RapServer implements HttpHandler {

    /** Suffix of the pseudo part that holds a part's content type. */
    private static final String TYPE = ":type";

    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String email;
    private final String password;
    private final Set<String> tokens = new HashSet<>();
    private final TreeMap<Integer, Doc> docs = new TreeMap<>();
    private int lastDocumentId;
    private int lastGroupId;
    private int registrations;
    private String registerRoot = "";

    /** A stored document. */
    private static class Doc {
        int id;
        String securityCode;
        String groupId;
        int type;
        JsonNode data;
        byte[] file;
        int state;
        List<ObjectNode> history = new ArrayList<>();
        Map<String, byte[]> versions = new HashMap<>();
        ObjectNode receipt;
        long revocationDate;
        String revocationReason;
    }

    /** An answer other than 200, thrown from any handler. */
    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private RapServer(int port, String email, String password) throws IOException {
        this.email = email;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts the stand-in on the loopback interface.
     *
     * @param port port to listen on, 0 for a free one
     * @param email email of the one account
     * @param password password of the one account
     * @return the running server
     * @throws IOException if the port can't be bound
     */
    public static RapServer start(int port, String email, String password) throws IOException {
        return new RapServer(port, email, password);
    }

    /**
     * Returns the base URL that a {@code Client} is given.
     *
     * @return the base URL
     */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the stand-in until the process is ended.
     *
     * @param args port, email, password
     * @throws IOException if the port can't be bound
     */
    public static void main(String[] args) throws IOException {
        RapServer rap = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("RAP stand-in listening on " + rap.getUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (HttpError e) {
            sendJson(ex, e.status, json.createObjectNode().put("error", e.getMessage()));
        } catch (Exception e) {
            sendJson(ex, 400, json.createObjectNode().put("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());

        if (method.equals("POST") && p.length == 2 && p[0].equals("users") && p[1].equals("auth")) {
            JsonNode body = json.readTree(ex.getRequestBody());
            if (!email.equals(body.path("email").asText()) || !password.equals(body.path("password").asText())) {
                throw new HttpError(401, "invalid email or password");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            sendJson(ex, 200, json.createObjectNode().put("accessToken", token));
            return;
        }
        if (method.equals("GET") && p.length == 1 && p[0].equals("health")) {
            sendJson(ex, 200, json.createObjectNode().put("status", "UP")
                    .put("documents", docs.size()).put("groups", groups().size())
                    .put("registrations", registrations));
            return;
        }
        if (method.equals("POST") && p.length == 2 && p[0].equals("documents") && p[1].equals("authenticate")) {
            authenticate(ex);
            return;
        }
        boolean bySecurityCode = method.equals("GET") && p[0].equals("documents") && p.length >= 2
                && !p[1].matches("\\d+") && !p[1].equals("retrieve")
                && (p.length == 2 || p.length == 3 && p[2].equals("history"));
        if (!bySecurityCode) {
            String header = ex.getRequestHeaders().getFirst("Authorization");
            if (header == null || !header.startsWith("Bearer ") || !tokens.contains(header.substring(7))) {
                throw new HttpError(401, "not signed in");
            }
        }
        if (p[0].equals("documents")) {
            documents(ex, method, p, q);
        } else if (p[0].equals("groups")) {
            groups(ex, method, p, q);
        } else {
            throw new HttpError(404, "not found");
        }
    }

    private void documents(HttpExchange ex, String method, String[] p, Map<String, String> q)
            throws IOException {
        if (p.length == 1 && method.equals("POST")) {
            insert(ex);
            return;
        }
        if (p.length == 1 && method.equals("GET")) {
            List<Doc> found = new ArrayList<>();
            for (Doc doc : docs.values()) {
                if (!q.containsKey("state") || doc.state == Integer.parseInt(q.get("state"))) {
                    found.add(doc);
                }
            }
            ArrayNode page = json.createArrayNode();
            for (Doc doc : page(found, q)) {
                page.add(documentJson(doc));
            }
            sendJson(ex, 200, page);
            return;
        }
        if (p.length == 2 && p[1].equals("retrieve") && method.equals("GET")) {
            for (Doc doc : docs.values()) {
                if (String.valueOf(doc.type).equals(q.get("documentType"))
                        && doc.data.path("clientId").asText().equals(q.get("clientId"))
                        && doc.data.path("yourNumber").asText().equals(q.get("yourNumber"))
                        && doc.versions.containsKey("registeredDocument")) {
                    send(ex, 200, "application/octet-stream", doc.versions.get("registeredDocument"));
                    return;
                }
            }
            throw new HttpError(404, "no registered document with those values");
        }
        Doc doc = find(p[1]);
        String action = p.length == 3 ? method + " " + p[2] : method;

        if (p.length == 4 && method.equals("GET") && p[2].equals("files")) {
            byte[] file = doc.versions.get(p[3]);
            if (file == null) {
                throw new HttpError(404, "no " + p[3] + " for this document");
            }
            send(ex, 200, "application/octet-stream", file);
            return;
        }
        if (p.length > 3) {
            throw new HttpError(404, "not found");
        }
        switch (action) {
            case "GET":
                sendJson(ex, 200, documentJson(doc));
                return;
            case "PUT":
                update(ex, doc);
                break;
            case "DELETE":
                int deleted = 0;
                for (Doc other : new ArrayList<>(docs.values())) {
                    if (other == doc || "true".equals(q.get("cascade")) && other.groupId.equals(doc.groupId)) {
                        docs.remove(other.id);
                        deleted++;
                    }
                }
                sendJson(ex, 200, json.createObjectNode().put("deletedDocuments", deleted));
                return;
            case "GET state":
                ObjectNode last = doc.history.get(doc.history.size() - 1);
                ArrayNode signatures = json.createArrayNode();
                for (JsonNode signer : doc.data.path("signers")) {
                    ObjectNode signature = signatures.addObject();
                    signature.put("signer", signer.path("signer").asText(null));
                    signature.put("tag", signer.path("tag").asText(null));
                    signature.put("signatureState", doc.versions.containsKey("signedDocument") ? 2 : 0);
                    signature.put("archivingSignature", false);
                    signature.putObject("substituteSigner");
                }
                ObjectNode state = json.createObjectNode().put("currentState", doc.state);
                state.set("signatures", signatures);
                state.set("description", last.get("description"));
                state.set("aditionalInfo", last.get("aditionalInfo"));
                sendJson(ex, 200, state);
                return;
            case "GET history":
                sendJson(ex, 200, json.createArrayNode().addAll(doc.history));
                return;
            case "GET receipt":
                if (doc.receipt == null) {
                    throw new HttpError(404, "document not registered");
                }
                sendJson(ex, 200, doc.receipt);
                return;
            case "POST suspend":
                transition(doc, 11, "Document suspended", reason(ex));
                break;
            case "POST activate":
                transition(doc, 10, "Document reactivated", reason(ex));
                break;
            case "POST revoke":
                doc.revocationReason = reason(ex);
                revoke(doc);
                break;
            case "POST retry-revocation":
                revoke(doc);
                break;
            case "POST restart-processing":
            case "POST retry-generation":
            case "POST retry-signature":
            case "POST retry-registration":
                process(doc);
                break;
            default:
                throw new HttpError(404, "not found");
        }
        sendJson(ex, 200, documentJson(doc));
    }

    private void groups(HttpExchange ex, String method, String[] p, Map<String, String> q)
            throws IOException {
        Map<String, List<Doc>> groups = groups();

        if (p.length == 1 && method.equals("GET")) {
            ArrayNode page = json.createArrayNode();
            for (String groupId : page(new ArrayList<>(groups.keySet()), q)) {
                page.add(groupJson(groupId, groups.get(groupId)));
            }
            sendJson(ex, 200, page);
            return;
        }
        List<Doc> members = p.length == 2 ? groups.get(p[1]) : null;
        if (members == null) {
            throw new HttpError(404, "group not found");
        }
        if (method.equals("GET")) {
            sendJson(ex, 200, groupJson(p[1], members));
        } else if (method.equals("DELETE")) {
            for (Doc doc : members) {
                docs.remove(doc.id);
            }
            sendJson(ex, 200, json.createObjectNode().put("deletedDocuments", members.size()));
        } else {
            throw new HttpError(404, "not found");
        }
    }

    private void insert(HttpExchange ex) throws IOException {
        Map<String, List<byte[]>> parts = multipart(ex);
        List<byte[]> files = new ArrayList<>();
        if (parts.containsKey("documentFile")) {
            files.addAll(parts.get("documentFile"));
        } else {
            files.add(null);
        }
        int type = Integer.parseInt(text(parts, "documentType"));
        checkFileType(parts, type);
        String groupId = "group-" + (++lastGroupId);
        ArrayNode ids = json.createArrayNode();

        for (byte[] file : files) {
            Doc doc = new Doc();
            doc.id = ++lastDocumentId;
            doc.securityCode = securityCode();
            doc.groupId = groupId;
            doc.type = type;
            doc.data = parts.containsKey("documentData")
                ? json.readTree(text(parts, "documentData")) : json.createObjectNode();
            doc.file = file;
            docs.put(doc.id, doc);
            process(doc);
            ids.addObject().put("documentId", doc.id);
        }
        sendJson(ex, 200, ids.size() == 1 ? ids.get(0) : ids);
    }

    private void update(HttpExchange ex, Doc doc) throws IOException {
        Map<String, List<byte[]>> parts = multipart(ex);

        if (parts.containsKey("documentType")) {
            doc.type = Integer.parseInt(text(parts, "documentType"));
        }
        if (parts.containsKey("documentData")) {
            doc.data = json.readTree(text(parts, "documentData"));
        }
        checkFileType(parts, doc.type);
        if (parts.containsKey("documentFile")) {
            doc.file = parts.get("documentFile").get(0);
        }
        doc.versions.clear();
        doc.receipt = null;
        transition(doc, 1, text(parts, "updateDescription"), null);
    }

    /** Generation, signing and registration, each keeping the submitted file. */
    private void process(Doc doc) {
        if (doc.state != 1) {
            transition(doc, 1, "Document ready to be created", null);
        }
        if (doc.file == null) {
            transition(doc, 501, "Document could not be created: no document file was sent", null);
            return;
        }
        doc.versions.put("generatedDocument", doc.file);
        transition(doc, 2, "Document created", null);
        doc.versions.put("signedDocument", doc.file);
        transition(doc, 6, "Document signed", null);

        String docHash = sha256(doc.file);
        registrations++;
        registerRoot = sha256((registerRoot + docHash).getBytes(StandardCharsets.UTF_8));
        doc.receipt = json.createObjectNode()
            .put("docHash", docHash)
            .put("registerDate", System.currentTimeMillis())
            .put("registerRoot", registerRoot)
            .put("txReceipt", sha256((registerRoot + registrations).getBytes(StandardCharsets.UTF_8)))
            .put("dltId", "rap-dlt:" + registrations)
            .put("registration", registrations);
        doc.versions.put("registeredDocument", doc.file);
        transition(doc, 10, "Document registered", null);
    }

    private void revoke(Doc doc) {
        doc.revocationDate = System.currentTimeMillis();
        transition(doc, 14, "Document revoked", doc.revocationReason);
    }

    private void authenticate(HttpExchange ex) throws IOException {
        Map<String, List<byte[]>> parts = multipart(ex);
        String docHash = sha256(parts.get("documentFile").get(0));
        int type = Integer.parseInt(text(parts, "documentType"));
        checkFileType(parts, type);
        ObjectNode result = json.createObjectNode();

        for (Doc doc : docs.descendingMap().values()) {
            if (doc.type == type && doc.receipt != null
                    && doc.receipt.get("docHash").asText().equals(docHash)) {
                result.put("valid", doc.state == 10)
                    .put("dlt_id", doc.receipt.get("dltId").asText())
                    .put("tx_receipt", doc.receipt.get("txReceipt").asText())
                    .put("doc_hash", docHash)
                    .put("register_root", doc.receipt.get("registerRoot").asText())
                    .put("client_id", doc.data.path("clientId").asText(null))
                    .put("your_number", doc.data.path("yourNumber").asText(null))
                    .put("register_date", doc.receipt.get("registerDate").asLong())
                    .put("confirmations", registrations - doc.receipt.get("registration").asInt() + 1);
                if (doc.state == 14) {
                    result.put("revocation_date", doc.revocationDate);
                }
                sendJson(ex, 200, result);
                return;
            }
        }
        sendJson(ex, 200, result.put("valid", false).put("doc_hash", docHash));
    }

    private void transition(Doc doc, int state, String description, String additionalInfo) {
        ObjectNode entry = json.createObjectNode()
            .put("previousState", doc.state)
            .put("currentState", state)
            .put("description", description)
            .put("aditionalInfo", additionalInfo)
            .put("timestamp", Instant.now().toString());
        doc.history.add(entry);
        doc.state = state;
    }

    private Doc find(String idOrSecurityCode) {
        for (Doc doc : docs.values()) {
            if (String.valueOf(doc.id).equals(idOrSecurityCode)
                    || doc.securityCode.equals(idOrSecurityCode)) {
                return doc;
            }
        }
        throw new HttpError(404, "document not found");
    }

    /** The groups of the documents held, in the order of their first documents. */
    private Map<String, List<Doc>> groups() {
        Map<String, List<Doc>> groups = new LinkedHashMap<>();
        for (Doc doc : docs.values()) {
            if (!groups.containsKey(doc.groupId)) {
                groups.put(doc.groupId, new ArrayList<Doc>());
            }
            groups.get(doc.groupId).add(doc);
        }
        return groups;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> q) {
        int limit = Integer.parseInt(q.get("limit"));
        int from = Math.min(items.size(), (Integer.parseInt(q.get("page")) - 1) * limit);
        return items.subList(from, Math.min(items.size(), from + limit));
    }

    private ObjectNode documentJson(Doc doc) {
        ObjectNode node = json.createObjectNode()
            .put("documentId", doc.id)
            .put("currentState", doc.state)
            .put("securityCode", doc.securityCode);
        node.set("receipt", doc.receipt);
        return node;
    }

    private ObjectNode groupJson(String groupId, List<Doc> members) {
        ObjectNode group = json.createObjectNode().put("groupId", groupId);
        ArrayNode stubs = group.putArray("documents");
        for (Doc doc : members) {
            stubs.addObject().put("documentId", doc.id).put("documentType", doc.type);
        }
        return group;
    }

    private String securityCode() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        // The letters keep it apart from document ids
        return "SC" + hex(bytes).toUpperCase();
    }

    private String reason(HttpExchange ex) throws IOException {
        return json.readTree(ex.getRequestBody()).path("reason").asText(null);
    }

    private static String text(Map<String, List<byte[]>> parts, String name) {
        List<byte[]> values = parts.get(name);
        return values == null ? null : new String(values.get(0), StandardCharsets.UTF_8);
    }

    /** Visual degrees are sent as PDF files, the other documents as XML files. */
    private static void checkFileType(Map<String, List<byte[]>> parts, int type) {
        String expected = type == 5 ? "application/pdf" : "application/xml";
        if (!parts.containsKey("documentFile" + TYPE)) {
            return;
        }
        for (byte[] given : parts.get("documentFile" + TYPE)) {
            if (!new String(given, StandardCharsets.UTF_8).equals(expected)) {
                throw new HttpError(400, "document file must be " + expected);
            }
        }
    }

    /**
     * Splits a multipart/form-data body into its parts' contents, by part name.
     * A part's content type is kept under its name followed by {@link #TYPE}.
     */
    private static Map<String, List<byte[]>> multipart(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        for (String param : contentType.split(";")) {
            if (param.trim().startsWith("boundary=")) {
                boundary = param.trim().substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new HttpError(400, "multipart/form-data expected");
        }
        byte[] body = StreamUtils.copyToByteArray(ex.getRequestBody());
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, List<byte[]>> parts = new HashMap<>();

        // A leading CRLF lets the first delimiter match like the others
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int next = indexOf(data, delimiter, start);
            int headersEnd = indexOf(data, blankLine, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                throw new HttpError(400, "malformed multipart body");
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            addPart(parts, name, Arrays.copyOfRange(data, headersEnd + blankLine.length, next));
            int typeAt = headers.toLowerCase().indexOf("content-type:");
            if (typeAt >= 0) {
                String type = headers.substring(typeAt + 13).split("\r\n")[0].trim();
                addPart(parts, name + TYPE, type.getBytes(StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static void addPart(Map<String, List<byte[]>> parts, String name, byte[] content) {
        if (!parts.containsKey(name)) {
            parts.put(name, new ArrayList<byte[]>());
        }
        parts.get(name).add(content);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String sha256(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void sendJson(HttpExchange ex, int status, JsonNode body) throws IOException {
        send(ex, status, "application/json", json.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // A length of 0 would mean a chunked body to HttpServer; -1 means none
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
