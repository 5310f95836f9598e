package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IODDStandardDefinitionsT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardDefinitionsT", propOrder = {
    "documentInfo",
    "datatypeCollection",
    "variableCollection",
    "errorTypeCollection",
    "eventCollection",
    "externalTextCollection",
    "stamp"
})
public class IODDStandardDefinitionsT {

    @XmlElement(name = "DocumentInfo", required = true)
    protected DocumentInfoT documentInfo;
    @XmlElement(name = "DatatypeCollection")
    protected DatatypeCollectionT datatypeCollection;
    @XmlElement(name = "VariableCollection", required = true)
    protected IODDStandardVariableCollectionT variableCollection;
    @XmlElement(name = "ErrorTypeCollection", required = true)
    protected IODDStandardErrorTypeCollectionT errorTypeCollection;
    @XmlElement(name = "EventCollection", required = true)
    protected IODDStandardEventCollectionT eventCollection;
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
     * Gets the value of the datatypeCollection property.
     * 
     * @return
     *     possible object is
     *     {@link DatatypeCollectionT }
     *     
     */
    public DatatypeCollectionT getDatatypeCollection() {
        return datatypeCollection;
    }

    /**
     * Sets the value of the datatypeCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatatypeCollectionT }
     *     
     */
    public void setDatatypeCollection(DatatypeCollectionT value) {
        this.datatypeCollection = value;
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
     * Gets the value of the errorTypeCollection property.
     * 
     * @return
     *     possible object is
     *     {@link IODDStandardErrorTypeCollectionT }
     *     
     */
    public IODDStandardErrorTypeCollectionT getErrorTypeCollection() {
        return errorTypeCollection;
    }

    /**
     * Sets the value of the errorTypeCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link IODDStandardErrorTypeCollectionT }
     *     
     */
    public void setErrorTypeCollection(IODDStandardErrorTypeCollectionT value) {
        this.errorTypeCollection = value;
    }

    /**
     * Gets the value of the eventCollection property.
     * 
     * @return
     *     possible object is
     *     {@link IODDStandardEventCollectionT }
     *     
     */
    public IODDStandardEventCollectionT getEventCollection() {
        return eventCollection;
    }

    /**
     * Sets the value of the eventCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link IODDStandardEventCollectionT }
     *     
     */
    public void setEventCollection(IODDStandardEventCollectionT value) {
        this.eventCollection = value;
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
