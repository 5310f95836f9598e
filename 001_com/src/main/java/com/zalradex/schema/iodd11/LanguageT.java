package com.zalradex.schema.iodd11;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for LanguageT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="LanguageT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <choice maxOccurs="unbounded">
 *         <element name="Text" type="{http://www.io-link.com/IODD/2010/10}TextDefinitionT"/>
 *         <element name="TextRedefine" type="{http://www.io-link.com/IODD/2010/10}TextDefinitionT"/>
 *       </choice>
 *       <attribute name="lang" use="required" type="{http://www.w3.org/2001/XMLSchema}language" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LanguageT", propOrder = {
    "textOrTextRedefine"
})
@XmlSeeAlso({
    // Listing the subclass here means a JAXB context built from LanguageT also binds
    // PrimaryLanguageT.
    PrimaryLanguageT.class
})
public class LanguageT {

    // Text and TextRedefine carry the same content type. Each entry is therefore wrapped in a
    // JAXBElement, which records the element name it came from. Mixed entries keep their document
    // order. A new entry needs a JAXBElement with the right name, not a bare TextDefinitionT.
    @XmlElementRefs({
        @XmlElementRef(name = "Text", namespace = "http://www.io-link.com/IODD/2010/10", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "TextRedefine", namespace = "http://www.io-link.com/IODD/2010/10", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<TextDefinitionT>> textOrTextRedefine;
    // This binds to xml:lang in the XML namespace, not to an unqualified lang attribute. Changing
    // the namespace would stop the value being read.
    @XmlAttribute(name = "lang", namespace = "http://www.w3.org/XML/1998/namespace", required = true)
    protected String lang;

    /**
     * Gets the value of the textOrTextRedefine property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the textOrTextRedefine property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTextOrTextRedefine().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link TextDefinitionT }{@code >}
     * {@link JAXBElement }{@code <}{@link TextDefinitionT }{@code >}
     * 
     * 
     */
    public List<JAXBElement<TextDefinitionT>> getTextOrTextRedefine() {
        // Created on first access, so the getter never returns null. An empty list writes no Text
        // or TextRedefine elements.
        if (textOrTextRedefine == null) {
            textOrTextRedefine = new ArrayList<JAXBElement<TextDefinitionT>>();
        }
        return this.textOrTextRedefine;
    }

    /**
     * Gets the value of the lang property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLang() {
        return lang;
    }

    /**
     * Sets the value of the lang property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLang(String value) {
        this.lang = value;
    }

}
