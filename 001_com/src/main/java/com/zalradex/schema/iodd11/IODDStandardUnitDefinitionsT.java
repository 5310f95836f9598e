package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IODDStandardUnitDefinitionsT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardUnitDefinitionsT", propOrder = {
    "documentInfo",
    "unitCollection",
    "externalTextCollection",
    "stamp"
})
public class IODDStandardUnitDefinitionsT {

    @XmlElement(name = "DocumentInfo", required = true)
    protected DocumentInfoT documentInfo;
    @XmlElement(name = "UnitCollection", required = true)
    protected UnitCollectionT unitCollection;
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
     * Gets the value of the unitCollection property.
     * 
     * @return
     *     possible object is
     *     {@link UnitCollectionT }
     *     
     */
    public UnitCollectionT getUnitCollection() {
        return unitCollection;
    }

    /**
     * Sets the value of the unitCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link UnitCollectionT }
     *     
     */
    public void setUnitCollection(UnitCollectionT value) {
        this.unitCollection = value;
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
