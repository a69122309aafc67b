/*
 * Contract for document type enums that expose an integer code.
 */
package br.com.galnora.rap.conector;

public interface AbstractDocumentType {
    int toValue();
}
