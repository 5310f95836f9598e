/*
 * Catalogues profiles by a 16-bit identifier whose range classifies each one: below 0x4000 is a
 * device profile, 0x4000 to 0x7FFF a common application profile, and 0x8000 to 0xBFFF a function
 * class. Composite profiles record the function classes they include and iterate over them, and
 * forValue maps an identifier back to its constant.
 */
package de.dordarix.comm.zalradex;

import lombok.val;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public enum Profile implements Iterable<Profile> {

    /**
     * Function classes are declared first so they already exist when the composite constants below
     * pass them to the constructor.
     */
    IDENTIFICATION_FUNCTION_CLASS(0x8000),
    BDC_FUNCTION_CLASS(0x8001),
    PDV_FUNCTION_CLASS(0x8002),
    DIAGNOSIS_FUNCTION_CLASS(0x8003),
    TEACHIN_FUNCTION_CLASS(0x8004),
    SWITCH_FUNCTION_CLASS(0x800C),
    EXT_IDENTIFICATION_FUNCTION_CLASS(0x8100),

    IDENTIFICATION_AND_DIAGNOSIS(
                    0x4000,
                    IDENTIFICATION_FUNCTION_CLASS,
                    PDV_FUNCTION_CLASS,
                    DIAGNOSIS_FUNCTION_CLASS,
                    EXT_IDENTIFICATION_FUNCTION_CLASS
    ),
    SMART_SENSOR(0x0001, IDENTIFICATION_FUNCTION_CLASS),

    BLOB_TRANSFER(0x0030),

    FIRMWARE_UPDATE(0x0031);


    /**
     * Searches all constants linearly; an unknown identifier yields an empty Optional.
     */
    public static Optional<Profile> forValue(int profileValue) {
        return Arrays.stream(Profile.values())
                .filter(profile -> profile.value == profileValue)
                .findFirst();
    }

    private final int value;

    private final Set<Profile> includedClasses;

    /**
     * These checks run only with assertions enabled: the value must lie in 1 to 0xBFFF, and every
     * included entry must itself be a function class.
     */
    Profile(int value, Profile... includedClasses) {
        assert value > 0 && value < 0xC000;
        for (val iClass : includedClasses)
            assert iClass.isFunctionClass();
        this.includedClasses = (includedClasses.length == 0)
                               ? Collections.emptySet()
                               : new HashSet<>(Arrays.asList(includedClasses));
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Iterates the included function classes in hash-set order; a function class or a plain
     * profile such as BLOB_TRANSFER yields nothing.
     */
    @Override
    public Iterator<Profile> iterator() {
        return includedClasses.iterator();
    }

    public boolean isSmartSensor() {
        return Objects.equals(this, SMART_SENSOR);
    }

    public boolean isBlobTransfer() {
        return Objects.equals(this, BLOB_TRANSFER);
    }

    public boolean isFirmwareUpdate() {
        return Objects.equals(this, FIRMWARE_UPDATE);
    }

    public boolean isDeviceProfile() {
        return value < 0x4000;
    }

    public boolean isCommonApplicationProfile() {
        return value >= 0x4000 && value < 0x8000;
    }

    public boolean isFunctionClass() {
        return value >= 0x8000 && value < 0xC000;
    }

    public boolean hasAnyFunctionClasses() {
        return isFunctionClass() || !includedClasses.isEmpty();
    }

    /**
     * A function class supports only itself, compared by value, while other profiles check their
     * included set. Example: SMART_SENSOR supports IDENTIFICATION_FUNCTION_CLASS but not
     * PDV_FUNCTION_CLASS, and any argument that is not a function class gives false.
     */
    public boolean isSupportFunctionalClass(Profile functionClass) {
        if (!functionClass.isFunctionClass())
            return false;
        if (isFunctionClass())
            return Objects.equals(value, functionClass.value);
        else
            return includedClasses.stream()
                    .anyMatch(fc -> Objects.equals(functionClass.value, fc.getValue()));
    }
}
