package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OctetStringT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OctetStringT">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.io-link.com/IODD/2010/10}SimpleDatatypeT">
 *       &lt;attribute name="fixedLength" use="required" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OctetStringT")
public class OctetStringT
    extends SimpleDatatypeT
{

    /**
     * This is a primitive short, so a new instance holds 0 and an unset value cannot be told from
     * 0. The attribute is always written. The setter accepts any short without a range check.
     */
    @XmlAttribute(name = "fixedLength", required = true)
    protected short fixedLength;

    /**
     * Gets the value of the fixedLength property.
     * 
     */
    public short getFixedLength() {
        return fixedLength;
    }

    /**
     * Sets the value of the fixedLength property.
     * 
     */
    public void setFixedLength(short value) {
        this.fixedLength = value;
    }

}
