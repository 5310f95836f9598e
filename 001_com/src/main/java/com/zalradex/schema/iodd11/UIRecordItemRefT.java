package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UIRecordItemRefT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="UIRecordItemRefT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}UIDataItemRefT">
 *       <attribute name="subindex" use="required" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIRecordItemRefT")
public class UIRecordItemRefT
    extends UIDataItemRefT
{

    /**
     * A primitive field, so a missing attribute leaves 0 and cannot be told apart from an explicit
     * 0. Only values from -32768 to 32767 can be held.
     */
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;

    /**
     * Gets the value of the subindex property.
     * 
     */
    public short getSubindex() {
        return subindex;
    }

    /**
     * Sets the value of the subindex property.
     * 
     */
    public void setSubindex(short value) {
        this.subindex = value;
    }

}
