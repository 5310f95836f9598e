package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProcessDataItemT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessDataItemT">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.io-link.com/IODD/2010/10}DataItemT">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.io-link.com/IODD/2010/10}Name"/>
 *       &lt;/sequence>
 *       &lt;attribute name="bitLength" use="required" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataItemT", propOrder = {
    "name"
})
public class ProcessDataItemT
    extends DataItemT
{

    // Name is a required element but starts null. A null name is left out when marshalling, so the
    // output would not match the schema.
    @XmlElement(name = "Name", required = true)
    protected TextRefT name;
    // This is a primitive int, so a new instance holds 0 and the attribute is always written. The
    // setter stores any int, including 0 or a negative value.
    @XmlAttribute(name = "bitLength", required = true)
    protected int bitLength;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link TextRefT }
     *     
     */
    public TextRefT getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *     
     */
    public void setName(TextRefT value) {
        this.name = value;
    }

    /**
     * Gets the value of the bitLength property.
     * 
     */
    public int getBitLength() {
        return bitLength;
    }

    /**
     * Sets the value of the bitLength property.
     * 
     */
    public void setBitLength(int value) {
        this.bitLength = value;
    }

}
