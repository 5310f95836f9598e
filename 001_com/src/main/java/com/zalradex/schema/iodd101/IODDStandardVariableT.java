/*
 * JAXB binding that adds an optional mandatory XML attribute to VariableT; isMandatory reports an
 * absent attribute as false.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardVariableT")
public class IODDStandardVariableT
    extends VariableT
{

    /**
     * Boxed so that an absent attribute stays null and is left out when marshalling.
     */
    @XmlAttribute(name = "mandatory")
    protected Boolean mandatory;

    /**
     * Gets the value of the mandatory property.
     * 
     */
    public boolean isMandatory() {
        // A null value reads as false, so callers of isMandatory never see null.
        if (mandatory == null) {
            return false;
        } else {
            return mandatory;
        }
    }

    /**
     * Sets the value of the mandatory property.
     * 
     */
    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

}
