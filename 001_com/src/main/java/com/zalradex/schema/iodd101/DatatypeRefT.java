package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DatatypeRefT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatatypeRefT")
public class DatatypeRefT {

    @XmlAttribute(name = "datatypeId", required = true)
    protected String datatypeId;

    /**
     * Gets the value of the datatypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatatypeId() {
        return datatypeId;
    }

    /**
     * Sets the value of the datatypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatatypeId(String value) {
        this.datatypeId = value;
    }

}
