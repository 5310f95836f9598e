package de.dordarix.appl.custom;

/**
 * The variants of the application; selected by {@code app.name} or the system property {@code custom}.
 */
public enum CustomVariant {
    IQPDCT,
    CDSUTOOL
}
