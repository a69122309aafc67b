import br.com.galnora.rap.conector.Client;
import br.com.galnora.rap.conector.Document;
import br.com.galnora.rap.conector.DocumentAuthenticityResult;
import br.com.galnora.rap.conector.DocumentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Signs in, submits an XML file as a digital degree, prints the new document
 * and checks the same file's authenticity.
 */
public class Example {

    /**
     * Runs the example.
     *
     * @param args server URL, email, password and the path of an XML file
     * @throws IOException if the file can't be read
     */
    public static void main(String[] args) throws IOException {
        Client client = new Client(args[0], args[1], args[2]);
        File file = new File(args[3]);
        String documentData = "{\"clientId\": \"example-client\", \"yourNumber\": \"1\"}";

        int id;
        try (InputStream in = new FileInputStream(file)) {
            id = client.insertDocument(DocumentType.DIGITAL_DEGREE, documentData, file.getName(), in);
        }
        Document document = client.getDocument(id);
        System.out.println("id: " + id);
        System.out.println("state: " + document.getCurrentState());
        System.out.println("security code: " + document.getSecurityCode());

        try (InputStream in = new FileInputStream(file)) {
            DocumentAuthenticityResult result =
                client.authenticateDocument(in, DocumentType.DIGITAL_DEGREE);
            System.out.println("valid: " + result.isValid());
        }
    }
}
