package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Reference to a shared RecordItem in a reused variable with a record as datatype.
 * 
 * <p>Java class for StdRecordItemRefT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdRecordItemRefT")
public class StdRecordItemRefT
    extends StdDataItemRefT
{

    /**
     * Primitive short: an absent subindex reads as 0, the same as an explicit 0. The value list
     * and defaultValue come from StdDataItemRefT.
     */
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;

    /**
     * Gets the value of the subindex property.
     * 
     */
    public short getSubindex() {
        return subindex;
    }

    /**
     * Sets the value of the subindex property.
     * 
     */
    public void setSubindex(short value) {
        this.subindex = value;
    }

}
