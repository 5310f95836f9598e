package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayT", propOrder = {
    "simpleDatatype",
    "datatypeRef"
})
public class ArrayT
    extends ComplexDatatypeT
{

    @XmlElement(name = "SimpleDatatype")
    protected SimpleDatatypeT simpleDatatype;
    @XmlElement(name = "DatatypeRef")
    protected DatatypeRefT datatypeRef;
    @XmlAttribute(name = "count", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short count;

    /**
     * Gets the value of the simpleDatatype property.
     * 
     * @return
     *     possible object is
     *     {@link SimpleDatatypeT }
     *     
     */
    public SimpleDatatypeT getSimpleDatatype() {
        return simpleDatatype;
    }

    /**
     * Sets the value of the simpleDatatype property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleDatatypeT }
     *     
     */
    public void setSimpleDatatype(SimpleDatatypeT value) {
        this.simpleDatatype = value;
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

    /**
     * Gets the value of the count property.
     * 
     */
    public short getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     * 
     */
    public void setCount(short value) {
        this.count = value;
    }

}
