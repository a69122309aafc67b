/*
 * Step after startDate whose single method, endDate, returns to the main builder.
 */
package br.com.galnora.rap.conector.params;

public interface ListDocumentParamsDateStep {
    ListDocumentParamsBuilder endDate(int year, Month month, int day);
}
