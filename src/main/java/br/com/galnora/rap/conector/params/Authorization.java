/*
 * Authorization filter values; the builder sends the lowercased constant name.
 */
package br.com.galnora.rap.conector.params;

public enum Authorization {
    AWAITING, AUTHORIZED, UNAUTHORIZED
}
