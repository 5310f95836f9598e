package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Reference to a standard RecordItem.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdRecordItemRefT")
@XmlSeeAlso({ StdVariableRefT.StdRecordItemRef.class })
public class StdRecordItemRefT
    extends StdDataItemRefT
{

    // Adds only the subindex to the inherited value list. As a primitive it reads 0 when the
    // attribute is missing.
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;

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

}
