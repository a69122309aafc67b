/*
 * Collects optional filters and paging for a document listing through a staged builder. Callers
 * get a builder from builder(), set fields in any order, and call build(), which copies the
 * builder's fields into an object read through getters. Fields left unset stay null. Through the
 * interfaces, startDate returns a step whose only method is endDate, so an end date must follow a
 * start date, and an end date cannot be set without one.
 */
package br.com.galnora.rap.conector.params;

import java.util.Calendar;
import java.util.Date;

public class ListDocumentParams {

    private Integer state;
    private Integer type;
    private String authorization;
    private String cpf;
    private Date startDate;
    private Date endDate;
    private Integer page;
    private Integer limit;

    private ListDocumentParams(Builder builder) {
        this.state = builder.state;
        this.type = builder.type;
        this.authorization = builder.authorization;
        this.cpf = builder.cpf;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.page = builder.page;
        this.limit = builder.limit;
    }

    /**
     * Private, so callers see it only through the two step interfaces. Each setter overwrites any
     * earlier value and returns this same object.
     */
    private static class Builder implements ListDocumentParamsBuilder, ListDocumentParamsDateStep {
        private Integer state;
        private Integer type;
        private String authorization;
        private String cpf;
        private Date startDate;
        private Date endDate;
        private Integer page;
        private Integer limit;

        @Override
        public ListDocumentParamsBuilder state(Integer state) {
            this.state = state;
            return this;
        }

        @Override
        public ListDocumentParamsBuilder type(Integer type) {
            this.type = type;
            return this;
        }

        @Override
        public ListDocumentParamsBuilder authorization(Authorization authorization) {
            // Stores the lowercased enum name, so AUTHORIZED becomes "authorized". A null argument
            // throws NullPointerException.
            this.authorization = authorization.name().toLowerCase();
            return this;
        }

        @Override
        public ListDocumentParamsBuilder cpf(String cpf) {
            this.cpf = cpf;
            return this;
        }

        @Override
        public ListDocumentParamsDateStep startDate(int year, Month month, int day) {
            // Starts from the current instant in the default time zone and overrides only year,
            // month and day, so the time of day is whatever it was at the call. The lenient
            // Calendar rolls an out-of-range day forward, so day 30 in FEBRUARY lands in March.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            // Month ordinals match Calendar's zero-based months: MARCH has ordinal 2, which equals
            // Calendar.MARCH.
            cal.set(Calendar.MONTH, month.ordinal());
            cal.set(Calendar.DAY_OF_MONTH, day);
            this.startDate = cal.getTime();
            return this;
        }

        @Override
        public ListDocumentParamsBuilder page(Integer page) {
            this.page = page;
            return this;
        }

        @Override
        public ListDocumentParamsBuilder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        @Override
        public ListDocumentParams build() {
            return new ListDocumentParams(this);
        }

        @Override
        public ListDocumentParamsBuilder endDate(int year, Month month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month.ordinal());
            cal.set(Calendar.DAY_OF_MONTH, day);
            this.endDate = cal.getTime();
            return this;
        }
    }

    public static ListDocumentParamsBuilder builder() {
        return new Builder();
    }

    public Integer getState() {
        return state;
    }

    public Integer getType() {
        return type;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getCpf() {
        return cpf;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getLimit() {
        return limit;
    }
}
