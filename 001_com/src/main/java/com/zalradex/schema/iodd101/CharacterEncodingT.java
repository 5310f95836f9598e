/*
 * Maps the two XML encoding tokens to enum constants, each keeping its exact token for marshalling
 * and lookup.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CharacterEncodingT.
 * 
 */
@XmlType(name = "CharacterEncodingT")
@XmlEnum
public enum CharacterEncodingT {

    /**
     * Hyphens are illegal in Java identifiers, so the constant uses an underscore.
     */
    @XmlEnumValue("UTF-8")
    UTF_8("UTF-8"),
    @XmlEnumValue("US-ASCII")
    US_ASCII("US-ASCII");
    private final String value;

    CharacterEncodingT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact, so "utf-8" throws IllegalArgumentException.
     */
    public static CharacterEncodingT fromValue(String v) {
        for (CharacterEncodingT c: CharacterEncodingT.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
