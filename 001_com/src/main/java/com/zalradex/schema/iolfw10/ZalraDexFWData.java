package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element with an anonymous type, hence the empty name; propOrder fixes the output order
 * DocumentInfo, MetaInfo, Blob.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "documentInfo",
    "metaInfo",
    "blob"
})
@XmlRootElement(name = "ZalraDexFWData")
public class ZalraDexFWData {

    // The three child elements are required by the schema but not enforced here; each getter
    // returns null when its element was absent.
    @XmlElement(name = "DocumentInfo", required = true)
    protected DocumentInfoT documentInfo;
    @XmlElement(name = "MetaInfo", required = true)
    protected MetaInfoT metaInfo;
    @XmlElement(name = "Blob", required = true)
    protected BlobT blob;
    // Held as long because unsignedInt runs to 4294967295, beyond int. Being primitive, an absent
    // attribute reads as 0 and the value is always written on output.
    @XmlAttribute(name = "crc", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long crc;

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
     * Gets the value of the metaInfo property.
     * 
     * @return
     *     possible object is
     *     {@link MetaInfoT }
     *     
     */
    public MetaInfoT getMetaInfo() {
        return metaInfo;
    }

    /**
     * Sets the value of the metaInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link MetaInfoT }
     *     
     */
    public void setMetaInfo(MetaInfoT value) {
        this.metaInfo = value;
    }

    /**
     * Gets the value of the blob property.
     * 
     * @return
     *     possible object is
     *     {@link BlobT }
     *     
     */
    public BlobT getBlob() {
        return blob;
    }

    /**
     * Sets the value of the blob property.
     * 
     * @param value
     *     allowed object is
     *     {@link BlobT }
     *     
     */
    public void setBlob(BlobT value) {
        this.blob = value;
    }

    /**
     * Gets the value of the crc property.
     * 
     */
    public long getCrc() {
        return crc;
    }

    /**
     * Sets the value of the crc property.
     * 
     */
    public void setCrc(long value) {
        this.crc = value;
    }

}
