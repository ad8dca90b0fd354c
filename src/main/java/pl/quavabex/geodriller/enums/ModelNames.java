/*
 * Holds one constant per model kind, from CONCENTRATION to TABLET.
 */
package pl.quavabex.geodriller.enums;

public enum ModelNames {
    CONCENTRATION,
    DRILL,
    GROUND,
    HUMIDITY,
    MAIN_COLOR,
    PROBE,
    SECONDARY_COLOR,
    STRATUM,
    SUBJECT,
    TABLET
}
