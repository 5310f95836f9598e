package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardDefinitionsT", propOrder = {
	    "documentInfo",
	    "variableCollection",
	    "externalTextCollection",
	    "stamp"
	})
	public class IODDStandardDefinitionsT {

	    // required only shapes the generated schema. Without validation, each missing element
	    // simply leaves its field null, so callers should check every getter result.
	    @XmlElement(name = "DocumentInfo", required = true)
	    protected DocumentInfoT documentInfo;
	    // Variables arrive as IODDStandardVariableT, whose mandatory flag reads as false when the
	    // attribute is absent.
	    @XmlElement(name = "VariableCollection", required = true)
	    protected IODDStandardVariableCollectionT variableCollection;
	    @XmlElement(name = "ExternalTextCollection", required = true)
	    protected ExternalTextCollectionT externalTextCollection;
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
	     * Gets the value of the variableCollection property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link IODDStandardVariableCollectionT }
	     *     
	     */
	    public IODDStandardVariableCollectionT getVariableCollection() {
	        return variableCollection;
	    }

	    /**
	     * Sets the value of the variableCollection property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link IODDStandardVariableCollectionT }
	     *     
	     */
	    public void setVariableCollection(IODDStandardVariableCollectionT value) {
	        this.variableCollection = value;
	    }

	    /**
	     * Gets the value of the externalTextCollection property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link ExternalTextCollectionT }
	     *     
	     */
	    public ExternalTextCollectionT getExternalTextCollection() {
	        return externalTextCollection;
	    }

	    /**
	     * Sets the value of the externalTextCollection property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link ExternalTextCollectionT }
	     *     
	     */
	    public void setExternalTextCollection(ExternalTextCollectionT value) {
	        this.externalTextCollection = value;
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
