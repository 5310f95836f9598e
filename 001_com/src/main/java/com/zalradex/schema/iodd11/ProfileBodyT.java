package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Body of a device profile.
 * 
 * <p>Java class for ProfileBodyT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileBodyT", propOrder = {
    "deviceIdentity",
    "deviceFunction"
})
public class ProfileBodyT {

    // Required only shapes the schema. Unmarshalling without schema validation leaves the field
    // null if the element is absent.
    @XmlElement(name = "DeviceIdentity", required = true)
    protected DeviceIdentityT deviceIdentity;
    // Same rule as DeviceIdentity: null is possible, and the setter does not reject null.
    @XmlElement(name = "DeviceFunction", required = true)
    protected DeviceFunctionT deviceFunction;

    /**
     * Gets the value of the deviceIdentity property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceIdentityT }
     *     
     */
    public DeviceIdentityT getDeviceIdentity() {
        // Returns the held object itself, so changes made through it show up in this body.
        return deviceIdentity;
    }

    /**
     * Sets the value of the deviceIdentity property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceIdentityT }
     *     
     */
    public void setDeviceIdentity(DeviceIdentityT value) {
        this.deviceIdentity = value;
    }

    /**
     * Gets the value of the deviceFunction property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceFunctionT }
     *     
     */
    public DeviceFunctionT getDeviceFunction() {
        return deviceFunction;
    }

    /**
     * Sets the value of the deviceFunction property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceFunctionT }
     *     
     */
    public void setDeviceFunction(DeviceFunctionT value) {
        this.deviceFunction = value;
    }

}
