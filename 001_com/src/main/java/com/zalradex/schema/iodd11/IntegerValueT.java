package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IntegerValueT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="IntegerValueT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}SingleValueT">
 *       <attribute name="value" use="required" type="{http://www.io-link.com/IODD/2010/10}long" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerValueT")
public class IntegerValueT
    extends SingleValueT
{

    /**
     * This is a primitive long, so a missing value attribute leaves it at 0. That cannot be told
     * apart from a real zero value.
     */
    @XmlAttribute(name = "value", required = true)
    protected long value;

    /**
     * Gets the value of the value property.
     * 
     */
    public long getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(long value) {
        this.value = value;
    }

}
