package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DataItemT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataItemT", propOrder = {
    "datatype",
    "datatypeRef"
})
@XmlSeeAlso({
    ProcessDataItemT.class,
    AbstractVariableT.class
})
public class DataItemT
    extends ObjectT
{

    @XmlElement(name = "Datatype")
    protected DatatypeT datatype;
    @XmlElement(name = "DatatypeRef")
    protected DatatypeRefT datatypeRef;

    /**
     * Gets the value of the datatype property.
     * 
     * @return
     *     possible object is
     *     {@link DatatypeT }
     *     
     */
    public DatatypeT getDatatype() {
        return datatype;
    }

    /**
     * Sets the value of the datatype property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatatypeT }
     *     
     */
    public void setDatatype(DatatypeT value) {
        this.datatype = value;
    }

    /**
     * Gets the value of the datatypeRef property.
     * 
     * @return
     *     possible object is
     *     {@link DatatypeRefT }
     *     
     */
    public DatatypeRefT getDatatypeRef() {
        return datatypeRef;
    }

    /**
     * Sets the value of the datatypeRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatatypeRefT }
     *     
     */
    public void setDatatypeRef(DatatypeRefT value) {
        this.datatypeRef = value;
    }

}
