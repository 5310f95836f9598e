package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WireColorT.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <pre>{@code
 * <simpleType name="WireColorT">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="BK"/>
 *     <enumeration value="BN"/>
 *     <enumeration value="RD"/>
 *     <enumeration value="OG"/>
 *     <enumeration value="YE"/>
 *     <enumeration value="GN"/>
 *     <enumeration value="BU"/>
 *     <enumeration value="VT"/>
 *     <enumeration value="GY"/>
 *     <enumeration value="WH"/>
 *     <enumeration value="PK"/>
 *     <enumeration value="GD"/>
 *     <enumeration value="TQ"/>
 *     <enumeration value="SR"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 *
 */
@XmlType(name = "WireColorT")
@XmlEnum
public enum WireColorT {

    /**
     * BaseColors_Black
     * 
     */
    BK,

    /**
     * BaseColors_Brown
     * 
     */
    BN,

    /**
     * BaseColors_Red
     * 
     */
    RD,

    /**
     * BaseColors_Orange
     * 
     */
    OG,

    /**
     * BaseColors_Yellow
     * 
     */
    YE,

    /**
     * BaseColors_Green
     * 
     */
    GN,

    /**
     * BaseColors_Blue
     * 
     */
    BU,

    /**
     * BaseColors_Violet
     * 
     */
    VT,

    /**
     * BaseColors_Gray
     * 
     */
    GY,

    /**
     * BaseColors_White
     * 
     */
    WH,

    /**
     * BaseColors_Pink
     * 
     */
    PK,

    /**
     * BaseColors_Greendark
     * 
     */
    GD,

    /**
     * BaseColors_Turquoise
     * 
     */
    TQ,

    /**
     * SpecialColors_Reusable
     * 
     */
    SR;

    public String value() {
        return name();
    }

    /**
     * Uses the enum's built-in lookup, so matching is exact and case-sensitive. An unknown token
     * throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static WireColorT fromValue(String v) {
        return valueOf(v);
    }

}
