/*
 * Extends DataItemT with a required Name text reference, its only own child element, and a
 * required bitLength attribute. bitLength is a primitive int, so an unset value reads as 0 rather
 * than null and is written as bitLength="0".
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataItemT", propOrder = {
    "name"
})
public class ProcessDataItemT
    extends DataItemT
{

    @XmlElement(name = "Name", required = true)
    protected TextRefT name;
    @XmlAttribute(name = "bitLength", required = true)
    protected int bitLength;

    public TextRefT getName() {
        return name;
    }

    public void setName(TextRefT value) {
        this.name = value;
    }

    public int getBitLength() {
        return bitLength;
    }


    public void setBitLength(int value) {
        this.bitLength = value;
    }

}
