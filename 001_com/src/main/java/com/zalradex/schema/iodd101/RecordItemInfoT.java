package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * RecordItemInfo.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordItemInfoT")
public class RecordItemInfoT {

    /**
     * A primitive short, so a missing subindex leaves 0 rather than null and cannot be told apart
     * from an explicit 0.
     */
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;

    /**
     * anySimpleType binds to String, so the default is kept as unparsed text and any conversion is
     * left to the caller.
     */
    @XmlAttribute(name = "defaultValue", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String defaultValue;

    /**
     * Gets the value of the subindex property.
     * 
     * 
     */
    public short getSubindex() {
        return subindex;
    }

    /**
     * Sets the value of the subindex property.
     * 
     * 
     */
    public void setSubindex(short value) {
        subindex = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setDefaultValue(String value) {
        defaultValue = value;
    }

}
