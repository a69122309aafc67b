/*
 * Adds a fixed User-Agent header to each outgoing request, and a bearer Authorization header when
 * a token was given, then passes the request along the interceptor chain.
 */
package br.com.galnora.rap.conector;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

class RequestInterceptor implements ClientHttpRequestInterceptor {
    private final String token;

    public RequestInterceptor(String token) {
        this.token = token;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest req, byte[] body, ClientHttpRequestExecution exec) throws IOException {
        req.getHeaders().set("User-Agent", "RAPConector Java 6 Client (v1.0.0)");
        // A null token leaves any existing Authorization header untouched, and set replaces
        // earlier values rather than appending.
        if (token != null) {
            req.getHeaders().set("Authorization", "Bearer " + this.token);
        }

        return exec.execute(req, body);
    }
}
