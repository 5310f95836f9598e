package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order on output; reordering this list changes the XML produced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetaInfoT", propOrder = {
    "fwDescriptionCollection",
    "hardwareIdKeyCollection",
    "additionalResourceCollection",
    "infoMessageCollection"
})
public class MetaInfoT {

    // These wrapper objects are not created on access, unlike the lists inside them, so their
    // getters return null when the element is absent.
    @XmlElement(name = "FWDescriptionCollection")
    protected FWDescriptionCollectionT fwDescriptionCollection;
    // Required, but nothing here enforces it: the field is null if the element was missing and
    // validation did not run.
    @XmlElement(name = "HardwareIdKeyCollection", required = true)
    protected HardwareIdKeyCollectionT hardwareIdKeyCollection;
    @XmlElement(name = "AdditionalResourceCollection")
    protected AdditionalResourceCollectionT additionalResourceCollection;
    @XmlElement(name = "InfoMessageCollection")
    protected InfoMessageCollectionT infoMessageCollection;
    // Stored as int because unsignedShort covers 0 to 65535, which a Java short cannot hold. An
    // absent attribute leaves 0, indistinguishable from a real zero.
    @XmlAttribute(name = "vendorId", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int vendorId;
    @XmlAttribute(name = "vendorName", namespace = "http://www.io-link.com/iolfw/2016")
    protected String vendorName;
    @XmlAttribute(name = "fwRevision", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    protected String fwRevision;
    // Boxed so an absent attribute stays null and is omitted on output; the getter reports that
    // case as false.
    @XmlAttribute(name = "fwPasswordRequired", namespace = "http://www.io-link.com/iolfw/2016")
    protected Boolean fwPasswordRequired;
    // Boxed for the same reason; an absent attribute means the default of 3 returned by the
    // getter. It is int-backed for the unsignedShort range.
    @XmlAttribute(name = "fwActivationRetryCount", namespace = "http://www.io-link.com/iolfw/2016")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer fwActivationRetryCount;

    /**
     * Gets the value of the fwDescriptionCollection property.
     * 
     * @return
     *     possible object is
     *     {@link FWDescriptionCollectionT }
     *     
     */
    public FWDescriptionCollectionT getFWDescriptionCollection() {
        return fwDescriptionCollection;
    }

    /**
     * Sets the value of the fwDescriptionCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link FWDescriptionCollectionT }
     *     
     */
    public void setFWDescriptionCollection(FWDescriptionCollectionT value) {
        this.fwDescriptionCollection = value;
    }

    /**
     * Gets the value of the hardwareIdKeyCollection property.
     * 
     * @return
     *     possible object is
     *     {@link HardwareIdKeyCollectionT }
     *     
     */
    public HardwareIdKeyCollectionT getHardwareIdKeyCollection() {
        return hardwareIdKeyCollection;
    }

    /**
     * Sets the value of the hardwareIdKeyCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link HardwareIdKeyCollectionT }
     *     
     */
    public void setHardwareIdKeyCollection(HardwareIdKeyCollectionT value) {
        this.hardwareIdKeyCollection = value;
    }

    /**
     * Gets the value of the additionalResourceCollection property.
     * 
     * @return
     *     possible object is
     *     {@link AdditionalResourceCollectionT }
     *     
     */
    public AdditionalResourceCollectionT getAdditionalResourceCollection() {
        return additionalResourceCollection;
    }

    /**
     * Sets the value of the additionalResourceCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdditionalResourceCollectionT }
     *     
     */
    public void setAdditionalResourceCollection(AdditionalResourceCollectionT value) {
        this.additionalResourceCollection = value;
    }

    /**
     * Gets the value of the infoMessageCollection property.
     * 
     * @return
     *     possible object is
     *     {@link InfoMessageCollectionT }
     *     
     */
    public InfoMessageCollectionT getInfoMessageCollection() {
        return infoMessageCollection;
    }

    /**
     * Sets the value of the infoMessageCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link InfoMessageCollectionT }
     *     
     */
    public void setInfoMessageCollection(InfoMessageCollectionT value) {
        this.infoMessageCollection = value;
    }

    /**
     * Gets the value of the vendorId property.
     * 
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * Sets the value of the vendorId property.
     * 
     */
    public void setVendorId(int value) {
        this.vendorId = value;
    }

    /**
     * Gets the value of the vendorName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * Sets the value of the vendorName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendorName(String value) {
        this.vendorName = value;
    }

    /**
     * Gets the value of the fwRevision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFwRevision() {
        return fwRevision;
    }

    /**
     * Sets the value of the fwRevision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFwRevision(String value) {
        this.fwRevision = value;
    }

    /**
     * Gets the value of the fwPasswordRequired property.
     * 
     * @return
     *     possible object is
     *     {@link boolean }
     *     
     */
    public boolean isFwPasswordRequired() {
        // An absent attribute counts as false; setting null restores that default and drops the
        // attribute on output.
        if (fwPasswordRequired == null) {
            return false;
        }
        return fwPasswordRequired;
    }

    /**
     * Sets the value of the fwPasswordRequired property.
     * 
     * @param value
     *     allowed object is
     *     {@link boolean }
     *     
     */
    public void setFwPasswordRequired(Boolean value) {
        this.fwPasswordRequired = value;
    }

    /**
     * Gets the value of the fwActivationRetryCount property.
     * 
     */
    public int getFwActivationRetryCount() {
        // An absent attribute reads as 3, but the field still holds null, so marshalling writes
        // nothing for it.
        if (fwActivationRetryCount == null) {
            return 3;
        }
        return fwActivationRetryCount;
    }

    /**
     * Sets the value of the fwActivationRetryCount property.
     * 
     */
    public void setFwActivationRetryCount(Integer value) {
        this.fwActivationRetryCount = value;
    }

}
