package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>Java class for UIntegerValueRangeT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="UIntegerValueRangeT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}ValueRangeT">
 *       <attribute name="lowerValue" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *       <attribute name="upperValue" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIntegerValueRangeT")
public class UIntegerValueRangeT
    extends ValueRangeT
{

    /**
     * BigInteger is needed because xs:unsignedLong reaches 18446744073709551615, above the long
     * maximum of 9223372036854775807. Nothing here checks for negative values or that lowerValue
     * is no greater than upperValue.
     */
    @XmlAttribute(name = "lowerValue", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger lowerValue;
    /**
     * Required in the schema, but null when absent and not validated. The setter accepts any
     * BigInteger, including null.
     */
    @XmlAttribute(name = "upperValue", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger upperValue;

    /**
     * Gets the value of the lowerValue property.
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
     * Sets the value of the lowerValue property.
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
     * Gets the value of the upperValue property.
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
     * Sets the value of the upperValue property.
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
