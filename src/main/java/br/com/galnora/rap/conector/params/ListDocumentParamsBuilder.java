/*
 * Fluent setter contract. Every setter returns the builder for chaining except startDate, which
 * returns the date step, so endDate must be called next.
 */
package br.com.galnora.rap.conector.params;

public interface ListDocumentParamsBuilder {
    ListDocumentParamsBuilder state(Integer state);
    ListDocumentParamsBuilder type(Integer type);
    ListDocumentParamsBuilder authorization(Authorization authorization);
    ListDocumentParamsBuilder cpf(String cpf);
    ListDocumentParamsDateStep startDate(int year, Month month, int day);
    ListDocumentParamsBuilder page(Integer page);
    ListDocumentParamsBuilder limit(Integer limit);
    ListDocumentParams build();
}
