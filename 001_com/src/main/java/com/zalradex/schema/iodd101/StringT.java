package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * String datatype.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringT")
public class StringT
    extends SimpleDatatypeT
{

    /**
     * unsignedByte spans 0 to 255, beyond Java's signed byte, so the value is held in a short. The
     * setter accepts values outside that range, such as 300 or -1, without checking.
     */
    @XmlAttribute(name = "fixedLength", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short fixedLength;

    /**
     * Null when the attribute is absent.
     */
    @XmlAttribute(name = "encoding", required = true)
    protected CharacterEncodingT encoding;

    /**
     * Gets the value of the fixedLength property.
     * 
     * 
     */
    public short getFixedLength() {
        return fixedLength;
    }

    /**
     * Sets the value of the fixedLength property.
     * 
     * 
     */
    public void setFixedLength(short value) {
        fixedLength = value;
    }

    /**
     * Gets the value of the encoding property.
     * 
     * 
     */
    public CharacterEncodingT getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the encoding property.
     * 
     * 
     */
    public void setEncoding(CharacterEncodingT value) {
        encoding = value;
    }

}
