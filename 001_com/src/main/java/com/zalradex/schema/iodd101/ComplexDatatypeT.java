package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ComplexDatatypeT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComplexDatatypeT")
@XmlSeeAlso({
    ArrayT.class,
    RecordT.class
})
public abstract class ComplexDatatypeT
    extends DatatypeT
{

    @XmlAttribute(name = "subindexAccessSupported")
    protected Boolean subindexAccessSupported;

    /**
     * Gets the value of the subindexAccessSupported property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isSubindexAccessSupported() {
        if (subindexAccessSupported == null) {
            return true;
        } else {
            return subindexAccessSupported;
        }
    }

    /**
     * Sets the value of the subindexAccessSupported property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSubindexAccessSupported(Boolean value) {
        this.subindexAccessSupported = value;
    }

}
