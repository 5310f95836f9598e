package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * <p>Java class for ProcessDataInfoT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessDataInfoT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="gradient" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="offset" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="unitCode" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="displayFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataInfoT")
@XmlSeeAlso({
    // Listing the subclasses adds them to the JAXB context whenever this class is bound. Without
    // this, a subclass instance held in a ProcessDataInfoT field could not be marshalled with its
    // own type.
    UIDataItemRefT.class,
    ProcessDataRecordItemInfoT.class
})
public class ProcessDataInfoT {

    // All four attributes are optional objects. Null means absent and is left out on output.
    // gradient and offset are BigDecimal, so decimal values such as 0.1 are kept exactly instead
    // of being rounded to binary floating point.
    @XmlAttribute(name = "gradient")
    protected BigDecimal gradient;
    @XmlAttribute(name = "offset")
    protected BigDecimal offset;
    // The schema limits unitCode to values of 1 or more. The setter stores any BigInteger as
    // given, including 0 or a negative value.
    @XmlAttribute(name = "unitCode")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger unitCode;
    // This is free text with no format check here. Null leaves the attribute out.
    @XmlAttribute(name = "displayFormat")
    protected String displayFormat;

    /**
     * Gets the value of the gradient property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getGradient() {
        return gradient;
    }

    /**
     * Sets the value of the gradient property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setGradient(BigDecimal value) {
        this.gradient = value;
    }

    /**
     * Gets the value of the offset property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setOffset(BigDecimal value) {
        this.offset = value;
    }

    /**
     * Gets the value of the unitCode property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getUnitCode() {
        return unitCode;
    }

    /**
     * Sets the value of the unitCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setUnitCode(BigInteger value) {
        this.unitCode = value;
    }

    /**
     * Gets the value of the displayFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Sets the value of the displayFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayFormat(String value) {
        this.displayFormat = value;
    }

}
