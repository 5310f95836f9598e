package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ArrayT complex type.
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

    // The element type is given either inline as SimpleDatatype or through DatatypeRef. Both
    // fields are optional here, and this class does not require exactly one of them to be set.
    @XmlElement(name = "SimpleDatatype")
    protected SimpleDatatypeT simpleDatatype;
    @XmlElement(name = "DatatypeRef")
    protected DatatypeRefT datatypeRef;
    // Required count held in a primitive short, so an unset value reads as 0. Values above 32767
    // do not fit.
    @XmlAttribute(name = "count", required = true)
    protected short count;

    /**
     * Obtient la valeur de la propri?t? simpleDatatype.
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
     * D?finit la valeur de la propri?t? simpleDatatype.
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
     * Obtient la valeur de la propri?t? datatypeRef.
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
     * D?finit la valeur de la propri?t? datatypeRef.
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
     * Obtient la valeur de la propri?t? count.
     *
     */
    public short getCount() {
        return count;
    }

    /**
     * D?finit la valeur de la propri?t? count.
     *
     */
    public void setCount(short value) {
        this.count = value;
    }

}
