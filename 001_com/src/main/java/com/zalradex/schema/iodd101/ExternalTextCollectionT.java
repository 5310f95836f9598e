package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Text collection with exactly one PrimaryLanguage followed by any number of Language elements, in
 * that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalTextCollectionT", propOrder = {
	    "primaryLanguage",
	    "language"
	})
	public class ExternalTextCollectionT
	    extends CollectionT
	{

	    // Marked required, but that is not enforced at runtime. Without schema validation a
	    // missing PrimaryLanguage leaves this null.
	    @XmlElement(name = "PrimaryLanguage", required = true)
	    protected PrimaryLanguageT primaryLanguage;
	    @XmlElement(name = "Language")
	    protected List<LanguageT> language;

	    /**
	     * Gets the value of the primaryLanguage property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link PrimaryLanguageT }
	     *     
	     */
	    public PrimaryLanguageT getPrimaryLanguage() {
	        return primaryLanguage;
	    }

	    /**
	     * Sets the value of the primaryLanguage property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link PrimaryLanguageT }
	     *     
	     */
	    public void setPrimaryLanguage(PrimaryLanguageT value) {
	        this.primaryLanguage = value;
	    }

	    /**
	     * Gets the value of the language property.
	     * 
	     * <p>
	     * This accessor method returns a reference to the live list,
	     * not a snapshot. Therefore any modification you make to the
	     * returned list will be present inside the JAXB object.
	     * This is why there is not a <CODE>set</CODE> method for the language property.
	     * 
	     * <p>
	     * For example, to add a new item, do as follows:
	     * <pre>
	     *    getLanguage().add(newItem);
	     * </pre>
	     * 
	     * 
	     * <p>
	     * Objects of the following type(s) are allowed in the list
	     * {@link LanguageT }
	     * 
	     * 
	     */
	    public List<LanguageT> getLanguage() {
	        // Language is optional, so an empty list is valid. The getter creates the list lazily
	        // and never returns null, and an empty list marshals to no Language elements.
	        if (language == null) {
	            language = new ArrayList<LanguageT>();
	        }
	        return this.language;
	    }

	}
