package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UIDataItemRefT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="UIDataItemRefT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}ProcessDataInfoT">
 *       <sequence>
 *         <element name="Button" type="{http://www.io-link.com/IODD/2010/10}ButtonT" minOccurs="0"/>
 *       </sequence>
 *       <attribute name="variableId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="accessRightRestriction" type="{http://www.io-link.com/IODD/2010/10}AccessRightsT" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIDataItemRefT", propOrder = {
    "button"
})
@XmlSeeAlso({
    // Lists the concrete subtypes so the JAXB context knows them when only this abstract type is
    // bound. Because the class is abstract, every instance JAXB creates for this type is one of
    // these two. Removing one leaves that subtype unknown to the context.
    UIVariableRefT.class,
    UIRecordItemRefT.class
})
public abstract class UIDataItemRefT
    extends ProcessDataInfoT
{

    // Button is optional, so null means the element is absent and nothing is written for it. With
    // FIELD access, JAXB reads and writes these fields directly and skips the setters.
    @XmlElement(name = "Button")
    protected ButtonT button;
    // Required only in the schema sense. Unmarshalling without schema validation does not reject a
    // missing attribute, so this can still be null.
    @XmlAttribute(name = "variableId", required = true)
    protected String variableId;
    // Optional. Null when absent, and then omitted on output.
    @XmlAttribute(name = "accessRightRestriction")
    protected AccessRightsT accessRightRestriction;

    /**
     * Gets the value of the button property.
     * 
     * @return
     *     possible object is
     *     {@link ButtonT }
     *     
     */
    public ButtonT getButton() {
        return button;
    }

    /**
     * Sets the value of the button property.
     * 
     * @param value
     *     allowed object is
     *     {@link ButtonT }
     *     
     */
    public void setButton(ButtonT value) {
        this.button = value;
    }

    /**
     * Gets the value of the variableId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVariableId() {
        return variableId;
    }

    /**
     * Sets the value of the variableId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVariableId(String value) {
        this.variableId = value;
    }

    /**
     * Gets the value of the accessRightRestriction property.
     * 
     * @return
     *     possible object is
     *     {@link AccessRightsT }
     *     
     */
    public AccessRightsT getAccessRightRestriction() {
        return accessRightRestriction;
    }

    /**
     * Sets the value of the accessRightRestriction property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccessRightsT }
     *     
     */
    public void setAccessRightRestriction(AccessRightsT value) {
        this.accessRightRestriction = value;
    }

}
