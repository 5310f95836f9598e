package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Reference to a standard error type. If the code is not present, it defaults to 128.
 * 
 * <p>Java class for StdErrorTypeRefT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdErrorTypeRefT")
public class StdErrorTypeRefT {

    /**
     * unsignedByte spans 0 to 255, beyond Java's signed byte range of -128 to 127, so short is
     * used. The setters do not check the range.
     */
    @XmlAttribute(name = "code")
    @XmlSchemaType(name = "unsignedByte")
    protected Short code;
    /**
     * Primitive: an absent additionalCode reads as 0.
     */
    @XmlAttribute(name = "additionalCode", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short additionalCode;

    /**
     * Gets the value of the code property.
     * 
     */
    public short getCode() {
        // An absent code reads as 128. Setting null restores that default and omits the attribute
        // on marshal.
        if (code == null) {
            return ((short) 128);
        } else {
            return code;
        }
    }

    /**
     * Sets the value of the code property.
     * 
     */
    public void setCode(Short value) {
        this.code = value;
    }

    /**
     * Gets the value of the additionalCode property.
     * 
     */
    public short getAdditionalCode() {
        return additionalCode;
    }

    /**
     * Sets the value of the additionalCode property.
     * 
     */
    public void setAdditionalCode(short value) {
        this.additionalCode = value;
    }

}
