package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>Classe Java pour UIntegerValueRangeT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIntegerValueRangeT")
public class UIntegerValueRangeT
    extends ValueRangeT
{

    /**
     * The schema type unsignedLong can go beyond the range of long, hence BigInteger. The field is
     * null until it is set or read from XML.
     */
    @XmlAttribute(name = "lowerValue", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger lowerValue;
    /**
     * Same rules as lowerValue. No ordering between the two bounds is enforced in this class, and
     * either setter accepts null.
     */
    @XmlAttribute(name = "upperValue", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger upperValue;

    /**
     * Obtient la valeur de la propri?t? lowerValue.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getLowerValue() {
        return lowerValue;
    }

    /**
     * D?finit la valeur de la propri?t? lowerValue.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setLowerValue(BigInteger value) {
        this.lowerValue = value;
    }

    /**
     * Obtient la valeur de la propri?t? upperValue.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getUpperValue() {
        return upperValue;
    }

    /**
     * D?finit la valeur de la propri?t? upperValue.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setUpperValue(BigInteger value) {
        this.upperValue = value;
    }

}
