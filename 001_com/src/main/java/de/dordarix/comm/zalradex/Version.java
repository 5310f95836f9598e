/*
 * Distinguishes two versions: only V11 counts as actual, and every other constant counts as
 * legacy. Mixin lets an implementer answer both questions from its getVersion().
 */
package de.dordarix.comm.zalradex;

import java.util.Objects;

public enum Version {

    V10,
    V11;


    public interface Mixin {

        default boolean isLegacyVersion() {
            return getVersion().isLegacy();
        }

        default boolean isActualVersion() {
            return getVersion().isActual();
        }

        Version getVersion();
    }


    public boolean isActual() {
        return Objects.equals(this, V11);
    }

    public boolean isLegacy() {
        return !isActual();
    }
}
