package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One hardware key entry; the three values are plain strings with no format checks in this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HardwareIdKeyT")
public class HardwareIdKeyT {

    /**
     * Only idPattern is required; productName and productId stay null when absent. Each name is
     * qualified with the iolfw namespace, so an unprefixed attribute does not bind.
     */
    @XmlAttribute(name = "idPattern", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    protected String idPattern;
    @XmlAttribute(name = "productName", namespace = "http://www.io-link.com/iolfw/2016")
    protected String productName;
    @XmlAttribute(name = "productId", namespace = "http://www.io-link.com/iolfw/2016")
    protected String productId;

    /**
     * Gets the value of the idPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdPattern() {
        return idPattern;
    }

    /**
     * Sets the value of the idPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdPattern(String value) {
        this.idPattern = value;
    }

    /**
     * Gets the value of the productName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the value of the productName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductName(String value) {
        this.productName = value;
    }

    /**
     * Gets the value of the productId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Sets the value of the productId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductId(String value) {
        this.productId = value;
    }

}
