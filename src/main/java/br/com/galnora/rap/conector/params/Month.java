/*
 * Declaration order matters, because the builder passes ordinal() as the zero-based Calendar
 * month.
 */
package br.com.galnora.rap.conector.params;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE,
    JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER
}
