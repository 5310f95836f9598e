package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZalraDexTestEventT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexTestEventT")
public class ZalraDexTestEventT {

    @XmlAttribute(name = "appearValue", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short appearValue;
    @XmlAttribute(name = "disappearValue", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short disappearValue;

    /**
     * Gets the value of the appearValue property.
     * 
     */
    public short getAppearValue() {
        return appearValue;
    }

    /**
     * Sets the value of the appearValue property.
     * 
     */
    public void setAppearValue(short value) {
        this.appearValue = value;
    }

    /**
     * Gets the value of the disappearValue property.
     * 
     */
    public short getDisappearValue() {
        return disappearValue;
    }

    /**
     * Sets the value of the disappearValue property.
     * 
     */
    public void setDisappearValue(short value) {
        this.disappearValue = value;
    }

}
