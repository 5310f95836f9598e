package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Fixed length string with defined encoding.
 * 
 * <p>Java class for StringT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringT")
public class StringT
    extends SimpleDatatypeT
{

    /**
     * Primitive short: an absent fixedLength reads as 0.
     */
    @XmlAttribute(name = "fixedLength", required = true)
    protected short fixedLength;
    /**
     * Required, but null after unvalidated unmarshalling if absent. The setter accepts null.
     */
    @XmlAttribute(name = "encoding", required = true)
    protected CharacterEncodingT encoding;

    /**
     * Gets the value of the fixedLength property.
     * 
     */
    public short getFixedLength() {
        return fixedLength;
    }

    /**
     * Sets the value of the fixedLength property.
     * 
     */
    public void setFixedLength(short value) {
        this.fixedLength = value;
    }

    /**
     * Gets the value of the encoding property.
     * 
     * @return
     *     possible object is
     *     {@link CharacterEncodingT }
     *     
     */
    public CharacterEncodingT getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the encoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link CharacterEncodingT }
     *     
     */
    public void setEncoding(CharacterEncodingT value) {
        this.encoding = value;
    }

}
