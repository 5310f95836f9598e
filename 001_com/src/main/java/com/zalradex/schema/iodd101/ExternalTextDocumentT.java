package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A standalone text document: an optional DocumentInfo, then one Language and one Stamp. Unlike
 * the definition types in this package, DocumentInfo may be absent here, so getDocumentInfo can
 * return null. It carries a single LanguageT, not a list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalTextDocumentT", propOrder = {
	    "documentInfo",
	    "language",
	    "stamp"
	})
	public class ExternalTextDocumentT {

	    @XmlElement(name = "DocumentInfo")
	    protected DocumentInfoT documentInfo;
	    @XmlElement(name = "Language", required = true)
	    protected LanguageT language;
	    @XmlElement(name = "Stamp", required = true)
	    protected StampT stamp;

	    /**
	     * Gets the value of the documentInfo property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link DocumentInfoT }
	     *     
	     */
	    public DocumentInfoT getDocumentInfo() {
	        return documentInfo;
	    }

	    /**
	     * Sets the value of the documentInfo property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link DocumentInfoT }
	     *     
	     */
	    public void setDocumentInfo(DocumentInfoT value) {
	        this.documentInfo = value;
	    }

	    /**
	     * Gets the value of the language property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link LanguageT }
	     *     
	     */
	    public LanguageT getLanguage() {
	        return language;
	    }

	    /**
	     * Sets the value of the language property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link LanguageT }
	     *     
	     */
	    public void setLanguage(LanguageT value) {
	        this.language = value;
	    }

	    /**
	     * Gets the value of the stamp property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link StampT }
	     *     
	     */
	    public StampT getStamp() {
	        return stamp;
	    }

	    /**
	     * Sets the value of the stamp property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link StampT }
	     *     
	     */
	    public void setStamp(StampT value) {
	        this.stamp = value;
	    }

	}
