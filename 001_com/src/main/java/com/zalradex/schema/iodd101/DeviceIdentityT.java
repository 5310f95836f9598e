package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds the device identity block: three required text references, an optional vendor logo, the
 * variant collection and three required attributes. Field access means JAXB reads and writes the
 * fields directly, so the getters and setters below are bypassed during marshalling and
 * unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceIdentityT", propOrder = {
	    "vendorText",
	    "vendorUrl",
	    "vendorLogo",
	    "deviceFamily",
	    "deviceVariantCollection"
	})
	public class DeviceIdentityT {

	    // The five element fields are written in propOrder sequence, and every element field must
	    // appear in that list by its field name, so renaming or adding one means editing the list
	    // as well. required = true only shapes the generated schema; without schema validation a
	    // missing element leaves its field null.
	    @XmlElement(name = "VendorText", required = true)
	    protected TextRefT vendorText;
	    @XmlElement(name = "VendorUrl", required = true)
	    protected TextRefT vendorUrl;
	    // VendorLogo is the only optional element here; a null value means no VendorLogo element
	    // is written.
	    @XmlElement(name = "VendorLogo")
	    protected DeviceIdentityT.VendorLogo vendorLogo;
	    @XmlElement(name = "DeviceFamily", required = true)
	    protected TextRefT deviceFamily;
	    @XmlElement(name = "DeviceVariantCollection", required = true)
	    protected DeviceVariantCollectionT deviceVariantCollection;
	    // vendorId and deviceId are primitives, so a document without either attribute unmarshals
	    // to 0, and that 0 cannot be told apart from a written zero. vendorId is an int and
	    // deviceId a long, so values above the int range fit only in deviceId.
	    @XmlAttribute(name = "vendorId", required = true)
	    protected int vendorId;
	    @XmlAttribute(name = "vendorName", required = true)
	    protected String vendorName;
	    @XmlAttribute(name = "deviceId", required = true)
	    protected long deviceId;

	    /**
	     * Gets the value of the vendorText property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link TextRefT }
	     *     
	     */
	    public TextRefT getVendorText() {
	        return vendorText;
	    }

	    /**
	     * Sets the value of the vendorText property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link TextRefT }
	     *     
	     */
	    public void setVendorText(TextRefT value) {
	        this.vendorText = value;
	    }

	    /**
	     * Gets the value of the vendorUrl property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link TextRefT }
	     *     
	     */
	    public TextRefT getVendorUrl() {
	        return vendorUrl;
	    }

	    /**
	     * Sets the value of the vendorUrl property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link TextRefT }
	     *     
	     */
	    public void setVendorUrl(TextRefT value) {
	        this.vendorUrl = value;
	    }

	    /**
	     * Gets the value of the vendorLogo property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link DeviceIdentityT.VendorLogo }
	     *     
	     */
	    public DeviceIdentityT.VendorLogo getVendorLogo() {
	        return vendorLogo;
	    }

	    /**
	     * Sets the value of the vendorLogo property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link DeviceIdentityT.VendorLogo }
	     *     
	     */
	    public void setVendorLogo(DeviceIdentityT.VendorLogo value) {
	        this.vendorLogo = value;
	    }

	    /**
	     * Gets the value of the deviceFamily property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link TextRefT }
	     *     
	     */
	    public TextRefT getDeviceFamily() {
	        return deviceFamily;
	    }

	    /**
	     * Sets the value of the deviceFamily property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link TextRefT }
	     *     
	     */
	    public void setDeviceFamily(TextRefT value) {
	        this.deviceFamily = value;
	    }

	    /**
	     * Gets the value of the deviceVariantCollection property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link DeviceVariantCollectionT }
	     *     
	     */
	    public DeviceVariantCollectionT getDeviceVariantCollection() {
	        return deviceVariantCollection;
	    }

	    /**
	     * Sets the value of the deviceVariantCollection property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link DeviceVariantCollectionT }
	     *     
	     */
	    public void setDeviceVariantCollection(DeviceVariantCollectionT value) {
	        this.deviceVariantCollection = value;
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
	     * Gets the value of the deviceId property.
	     * 
	     */
	    public long getDeviceId() {
	        return deviceId;
	    }

	    /**
	     * Sets the value of the deviceId property.
	     * 
	     */
	    public void setDeviceId(long value) {
	        this.deviceId = value;
	    }


	    /**
	     * <p>Java class for anonymous complex type.
	     * 
	     * <p>The following schema fragment specifies the expected content contained within this class.
	     * 
	     * <pre>
	     * &lt;complexType>
	     *   &lt;complexContent>
	     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	     *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
	     *     &lt;/restriction>
	     *   &lt;/complexContent>
	     * &lt;/complexType>
	     * </pre>
	     * 
	     * 
	     */
	    @XmlAccessorType(XmlAccessType.FIELD)
	    @XmlType(name = "")
	    public static class VendorLogo {

	        /**
	         * CollapsedStringAdapter trims the name and folds inner runs of whitespace into one
	         * space when reading, so " a   b " becomes "a b".
	         */
	        @XmlAttribute(name = "name", required = true)
	        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	        protected String name;

	        /**
	         * Gets the value of the name property.
	         * 
	         * @return
	         *     possible object is
	         *     {@link String }
	         *     
	         */
	        public String getName() {
	            return name;
	        }

	        /**
	         * Sets the value of the name property.
	         * 
	         * @param value
	         *     allowed object is
	         *     {@link String }
	         *     
	         */
	        public void setName(String value) {
	            this.name = value;
	        }

	    }

}
