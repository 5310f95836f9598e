package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WireT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="WireT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Name" type="{http://www.io-link.com/IODD/2010/10}TextRefT" minOccurs="0"/>
 *       </sequence>
 *       <attribute name="color" type="{http://www.io-link.com/IODD/2010/10}WireColorT" />
 *       <attribute name="function" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WireT", propOrder = {
    "name"
})
@XmlSeeAlso({
    // Makes these subtypes known to the context. WireT is concrete, so a plain WireT can appear as
    // well.
    Wire1T.class,
    Wire3T.class,
    Wire4T.class,
    WireAnyT.class
})
public class WireT {

    // Optional, so null means no Name element is written.
    @XmlElement(name = "Name")
    protected TextRefT name;
    // Optional. The value is restricted to WireColorT, and null omits the attribute.
    @XmlAttribute(name = "color")
    protected WireColorT color;
    // A free-form string. Nothing here limits its content, and null omits the attribute.
    @XmlAttribute(name = "function")
    protected String function;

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
     * Gets the value of the color property.
     * 
     * @return
     *     possible object is
     *     {@link WireColorT }
     *     
     */
    public WireColorT getColor() {
        return color;
    }

    /**
     * Sets the value of the color property.
     * 
     * @param value
     *     allowed object is
     *     {@link WireColorT }
     *     
     */
    public void setColor(WireColorT value) {
        this.color = value;
    }

    /**
     * Gets the value of the function property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFunction() {
        return function;
    }

    /**
     * Sets the value of the function property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFunction(String value) {
        this.function = value;
    }

}
