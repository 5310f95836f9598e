package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "documentInfo",
    "profileHeader",
    "profileBody",
    "commNetworkProfile",
    "externalTextCollection",
    "stamp"
})
@XmlRootElement(name = "IODevice")
public class IODevice {

    @XmlElement(name = "DocumentInfo", required = true)
    protected DocumentInfoT documentInfo;
    @XmlElement(name = "ProfileHeader", required = true)
    protected ProfileHeaderT profileHeader;
    @XmlElement(name = "ProfileBody", required = true)
    protected ProfileBodyT profileBody;
    @XmlElement(name = "CommNetworkProfile", required = true)
    protected CommNetworkProfileT commNetworkProfile;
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
     * Gets the value of the profileHeader property.
     * 
     * @return
     *     possible object is
     *     {@link ProfileHeaderT }
     *     
     */
    public ProfileHeaderT getProfileHeader() {
        return profileHeader;
    }

    /**
     * Sets the value of the profileHeader property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProfileHeaderT }
     *     
     */
    public void setProfileHeader(ProfileHeaderT value) {
        this.profileHeader = value;
    }

    /**
     * Gets the value of the profileBody property.
     * 
     * @return
     *     possible object is
     *     {@link ProfileBodyT }
     *     
     */
    public ProfileBodyT getProfileBody() {
        return profileBody;
    }

    /**
     * Sets the value of the profileBody property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProfileBodyT }
     *     
     */
    public void setProfileBody(ProfileBodyT value) {
        this.profileBody = value;
    }

    /**
     * Gets the value of the commNetworkProfile property.
     * 
     * @return
     *     possible object is
     *     {@link CommNetworkProfileT }
     *     
     */
    public CommNetworkProfileT getCommNetworkProfile() {
        return commNetworkProfile;
    }

    /**
     * Sets the value of the commNetworkProfile property.
     * 
     * @param value
     *     allowed object is
     *     {@link CommNetworkProfileT }
     *     
     */
    public void setCommNetworkProfile(CommNetworkProfileT value) {
        this.commNetworkProfile = value;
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
