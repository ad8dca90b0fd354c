/*
 * Three states of a data exchange: failed, passed or not yet checked.
 */
package pl.quavabex.geodriller.enums;

public enum ExchangeStates {
    FAIL,
    PASS,
    NOT_CHECKED
}
