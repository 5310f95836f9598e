/*
 * Describes one device variant: a name and description as text references, a required productId
 * string, and optional deviceSymbol and deviceIcon attribute strings.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceVariantT", propOrder = {
    "name",
    "description"
})
public class DeviceVariantT {

    @XmlElement(name = "Name", required = true)
    protected TextRefT name;
    @XmlElement(name = "Description", required = true)
    protected TextRefT description;
    // Kept as a String, so the value is stored as written, with no numeric parsing or range check.
    @XmlAttribute(name = "productId", required = true)
    protected String productId;
    // Optional attributes are null when absent, and setting one to null leaves the attribute out
    // on marshalling.
    @XmlAttribute(name = "deviceSymbol")
    protected String deviceSymbol;
    @XmlAttribute(name = "deviceIcon")
    protected String deviceIcon;


    public TextRefT getName() {
        return name;
    }


    public void setName(TextRefT value) {
        this.name = value;
    }


    public TextRefT getDescription() {
        return description;
    }


    public void setDescription(TextRefT value) {
        this.description = value;
    }


    public String getProductId() {
        return productId;
    }


    public void setProductId(String value) {
        this.productId = value;
    }


    public String getDeviceSymbol() {
        return deviceSymbol;
    }


    public void setDeviceSymbol(String value) {
        this.deviceSymbol = value;
    }


    public String getDeviceIcon() {
        return deviceIcon;
    }


    public void setDeviceIcon(String value) {
        this.deviceIcon = value;
    }

}
