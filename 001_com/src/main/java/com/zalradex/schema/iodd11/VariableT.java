package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VariableT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="VariableT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}AbstractVariableT">
 *       <attribute name="index" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariableT")
@XmlSeeAlso({
    // Lets the context find these subtypes from VariableT. VariableT itself is concrete, so plain
    // instances are also possible.
    VariableCollectionT.Variable.class,
    IODDStandardVariableT.class
})
public class VariableT
    extends AbstractVariableT
{

    // xs:unsignedShort runs from 0 to 65535, beyond Java short's 32767, hence int. A missing
    // attribute reads as 0. The setter does not check the range.
    @XmlAttribute(name = "index", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int index;

    /**
     * Gets the value of the index property.
     * 
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     */
    public void setIndex(int value) {
        this.index = value;
    }

}
