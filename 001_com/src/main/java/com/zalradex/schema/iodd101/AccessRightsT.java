/*
 * Maps the XML access-right tokens ro, rw and wo to enum constants, each keeping its token for
 * marshalling.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AccessRightsT.
 * 
 */
@XmlType(name = "AccessRightsT")
@XmlEnum
public enum AccessRightsT {

    @XmlEnumValue("ro")
    RO("ro"),
    @XmlEnumValue("rw")
    RW("rw"),
    @XmlEnumValue("wo")
    WO("wo");
    private final String value;

    AccessRightsT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive scan, so null or "RW" throws IllegalArgumentException.
     */
    public static AccessRightsT fromValue(String v) {
        for (AccessRightsT c: AccessRightsT.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
