package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One device variant: required ProductName and ProductText elements in that order, a required
 * productId attribute and four optional attributes. All are bound through the fields, not the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceVariantT", propOrder = {
	    "productName",
	    "productText"
	})
	public class DeviceVariantT {

	    // required only marks the generated schema; without validation a missing element
	    // unmarshals as null here.
	    @XmlElement(name = "ProductName", required = true)
	    protected TextRefT productName;
	    @XmlElement(name = "ProductText", required = true)
	    protected TextRefT productText;
	    // productId is a String, so it is kept exactly as written, with no numeric parsing and no
	    // whitespace collapsing, unlike deviceSymbol and deviceIcon.
	    @XmlAttribute(name = "productId", required = true)
	    protected String productId;
	    // hardwareRevision and firmwareRevision are optional. A null value means the attribute was
	    // absent, and it is left out again on marshalling. Their whitespace is kept as written.
	    @XmlAttribute(name = "hardwareRevision")
	    protected String hardwareRevision;
	    @XmlAttribute(name = "firmwareRevision")
	    protected String firmwareRevision;
	    // deviceSymbol and deviceIcon pass through CollapsedStringAdapter. Leading and trailing
	    // whitespace is removed and inner runs become one space, so " a   b " reads as "a b".
	    @XmlAttribute(name = "deviceSymbol")
	    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	    protected String deviceSymbol;
	    @XmlAttribute(name = "deviceIcon")
	    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	    protected String deviceIcon;

	    /**
	     * Gets the value of the productName property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link TextRefT }
	     *     
	     */
	    public TextRefT getProductName() {
	        return productName;
	    }

	    /**
	     * Sets the value of the productName property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link TextRefT }
	     *     
	     */
	    public void setProductName(TextRefT value) {
	        this.productName = value;
	    }

	    /**
	     * Gets the value of the productText property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link TextRefT }
	     *     
	     */
	    public TextRefT getProductText() {
	        return productText;
	    }

	    /**
	     * Sets the value of the productText property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link TextRefT }
	     *     
	     */
	    public void setProductText(TextRefT value) {
	        this.productText = value;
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

	    /**
	     * Gets the value of the hardwareRevision property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getHardwareRevision() {
	        return hardwareRevision;
	    }

	    /**
	     * Sets the value of the hardwareRevision property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setHardwareRevision(String value) {
	        this.hardwareRevision = value;
	    }

	    /**
	     * Gets the value of the firmwareRevision property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getFirmwareRevision() {
	        return firmwareRevision;
	    }

	    /**
	     * Sets the value of the firmwareRevision property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setFirmwareRevision(String value) {
	        this.firmwareRevision = value;
	    }

	    /**
	     * Gets the value of the deviceSymbol property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getDeviceSymbol() {
	        return deviceSymbol;
	    }

	    /**
	     * Sets the value of the deviceSymbol property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setDeviceSymbol(String value) {
	        this.deviceSymbol = value;
	    }

	    /**
	     * Gets the value of the deviceIcon property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getDeviceIcon() {
	        return deviceIcon;
	    }

	    /**
	     * Sets the value of the deviceIcon property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setDeviceIcon(String value) {
	        this.deviceIcon = value;
	    }

	}
