package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MenuSetT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="MenuSetT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="IdentificationMenu" type="{http://www.io-link.com/IODD/2010/10}UIMenuRefSimpleT"/>
 *         <element name="ParameterMenu" type="{http://www.io-link.com/IODD/2010/10}UIMenuRefSimpleT" minOccurs="0"/>
 *         <element name="ObservationMenu" type="{http://www.io-link.com/IODD/2010/10}UIMenuRefSimpleT" minOccurs="0"/>
 *         <element name="DiagnosisMenu" type="{http://www.io-link.com/IODD/2010/10}UIMenuRefSimpleT" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuSetT", propOrder = {
    "identificationMenu",
    "parameterMenu",
    "observationMenu",
    "diagnosisMenu"
})
public class MenuSetT {

    // propOrder fixes the written order as IdentificationMenu, ParameterMenu, ObservationMenu,
    // DiagnosisMenu, which matches the schema sequence. Moving the fields around does not change
    // the output, but editing propOrder does. IdentificationMenu is required, yet nothing here
    // enforces it, so it can still be null.
    @XmlElement(name = "IdentificationMenu", required = true)
    protected UIMenuRefSimpleT identificationMenu;
    // The other three menus are optional, and a null field is simply left out when marshalling.
    @XmlElement(name = "ParameterMenu")
    protected UIMenuRefSimpleT parameterMenu;
    @XmlElement(name = "ObservationMenu")
    protected UIMenuRefSimpleT observationMenu;
    @XmlElement(name = "DiagnosisMenu")
    protected UIMenuRefSimpleT diagnosisMenu;

    /**
     * Gets the value of the identificationMenu property.
     * 
     * @return
     *     possible object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public UIMenuRefSimpleT getIdentificationMenu() {
        // Returns null if the element was absent or never set, so callers must check before
        // following the reference.
        return identificationMenu;
    }

    /**
     * Sets the value of the identificationMenu property.
     * 
     * @param value
     *     allowed object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public void setIdentificationMenu(UIMenuRefSimpleT value) {
        this.identificationMenu = value;
    }

    /**
     * Gets the value of the parameterMenu property.
     * 
     * @return
     *     possible object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public UIMenuRefSimpleT getParameterMenu() {
        return parameterMenu;
    }

    /**
     * Sets the value of the parameterMenu property.
     * 
     * @param value
     *     allowed object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public void setParameterMenu(UIMenuRefSimpleT value) {
        this.parameterMenu = value;
    }

    /**
     * Gets the value of the observationMenu property.
     * 
     * @return
     *     possible object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public UIMenuRefSimpleT getObservationMenu() {
        return observationMenu;
    }

    /**
     * Sets the value of the observationMenu property.
     * 
     * @param value
     *     allowed object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public void setObservationMenu(UIMenuRefSimpleT value) {
        this.observationMenu = value;
    }

    /**
     * Gets the value of the diagnosisMenu property.
     * 
     * @return
     *     possible object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public UIMenuRefSimpleT getDiagnosisMenu() {
        return diagnosisMenu;
    }

    /**
     * Sets the value of the diagnosisMenu property.
     * 
     * @param value
     *     allowed object is
     *     {@link UIMenuRefSimpleT }
     *     
     */
    public void setDiagnosisMenu(UIMenuRefSimpleT value) {
        this.diagnosisMenu = value;
    }

}
