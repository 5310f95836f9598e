package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UIMenuRefT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="UIMenuRefT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}UIMenuRefSimpleT">
 *       <sequence>
 *         <element name="Condition" type="{http://www.io-link.com/IODD/2010/10}ConditionT" minOccurs="0"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIMenuRefT", propOrder = {
    "condition"
})
public class UIMenuRefT
    extends UIMenuRefSimpleT
{

    // Optional, so null means no Condition element. JAXB writes the superclass content first, so
    // this element comes after anything inherited from UIMenuRefSimpleT.
    @XmlElement(name = "Condition")
    protected ConditionT condition;

    /**
     * Gets the value of the condition property.
     * 
     * @return
     *     possible object is
     *     {@link ConditionT }
     *     
     */
    public ConditionT getCondition() {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConditionT }
     *     
     */
    public void setCondition(ConditionT value) {
        this.condition = value;
    }

}
