/*
 * Binds the identity block of a device: vendor texts, an optional logo, device name and family,
 * the variants collection, and attributes for the vendor and device ids. The text elements are
 * TextRefT objects, and the nested VendorLogo carries only a name attribute.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceIdentityT", propOrder = {
    "vendorText",
    "vendorUrl",
    "vendorLogo",
    "deviceName",
    "deviceFamily",
    "deviceVariantCollection"
})
public class DeviceIdentityT {

    @XmlElement(name = "VendorText", required = true)
    protected TextRefT vendorText;
    @XmlElement(name = "VendorUrl", required = true)
    protected TextRefT vendorUrl;
    @XmlElement(name = "VendorLogo")
    protected VendorLogo vendorLogo;
    @XmlElement(name = "DeviceName", required = true)
    protected TextRefT deviceName;
    @XmlElement(name = "DeviceFamily", required = true)
    protected TextRefT deviceFamily;
    @XmlElement(name = "DeviceVariantCollection", required = true)
    protected DeviceVariantCollectionT deviceVariantCollection;
    // This is a primitive int, so a missing vendorId attribute leaves 0, which cannot be told
    // apart from an explicit 0.
    @XmlAttribute(name = "vendorId", required = true)
    protected int vendorId;
    @XmlAttribute(name = "vendorName", required = true)
    protected String vendorName;
    // Held as a long, so values above Integer.MAX_VALUE, such as 4294967295, still fit. A missing
    // attribute likewise reads as 0.
    @XmlAttribute(name = "deviceId", required = true)
    protected long deviceId;
    // A List bound to one attribute is read as a whitespace-separated list. For example,
    // additionalDeviceIds="17 42" becomes [17, 42].
    @XmlAttribute(name = "additionalDeviceIds")
    protected List<Long> additionalDeviceIds;


    public TextRefT getVendorText() {
        return vendorText;
    }


    public void setVendorText(TextRefT value) {
        this.vendorText = value;
    }


    public TextRefT getVendorUrl() {
        return vendorUrl;
    }


    public void setVendorUrl(TextRefT value) {
        this.vendorUrl = value;
    }


    public VendorLogo getVendorLogo() {
        return vendorLogo;
    }


    public void setVendorLogo(VendorLogo value) {
        this.vendorLogo = value;
    }


    public TextRefT getDeviceName() {
        return deviceName;
    }


    public void setDeviceName(TextRefT value) {
        this.deviceName = value;
    }


    public TextRefT getDeviceFamily() {
        return deviceFamily;
    }


    public void setDeviceFamily(TextRefT value) {
        this.deviceFamily = value;
    }


    public DeviceVariantCollectionT getDeviceVariantCollection() {
        return deviceVariantCollection;
    }


    public void setDeviceVariantCollection(DeviceVariantCollectionT value) {
        this.deviceVariantCollection = value;
    }


    public int getVendorId() {
        return vendorId;
    }


    public void setVendorId(int value) {
        this.vendorId = value;
    }


    public String getVendorName() {
        return vendorName;
    }


    public void setVendorName(String value) {
        this.vendorName = value;
    }


    public long getDeviceId() {
        return deviceId;
    }


    public void setDeviceId(long value) {
        this.deviceId = value;
    }


    // Creates the list lazily and returns it live. An absent attribute gives an empty list, and
    // any additions are marshalled back as one space-separated value.
    public List<Long> getAdditionalDeviceIds() {
        if (additionalDeviceIds == null) {
            additionalDeviceIds = new ArrayList<Long>();
        }
        return this.additionalDeviceIds;
    }


    // The empty type name makes this an anonymous type tied to the VendorLogo element rather than
    // a reusable named type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class VendorLogo {

        @XmlAttribute(name = "name", required = true)
        protected String name;


        public String getName() {
            return name;
        }


        public void setName(String value) {
            this.name = value;
        }

    }

}
