package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * ProfileBody.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileBodyT", propOrder = {
    "deviceIdentity",
    "deviceFunction"
})
public class ProfileBodyT {

    // With field access JAXB reads and writes these fields directly and does not call the setters.
    // Required marks the schema rule but does not fill the field, so either can still be null.
    @XmlElement(name = "DeviceIdentity", required = true)
    protected DeviceIdentityT deviceIdentity;

    @XmlElement(name = "DeviceFunction", required = true)
    protected DeviceFunctionT deviceFunction;

    /**
     * Gets the value of the deviceIdentity property.
     * 
     * 
     */
    public DeviceIdentityT getDeviceIdentity() {
        return deviceIdentity;
    }

    /**
     * Sets the value of the deviceIdentity property.
     * 
     * 
     */
    public void setDeviceIdentity(DeviceIdentityT value) {
        deviceIdentity = value;
    }

    /**
     * Gets the value of the deviceFunction property.
     * 
     * 
     */
    public DeviceFunctionT getDeviceFunction() {
        return deviceFunction;
    }

    /**
     * Sets the value of the deviceFunction property.
     * 
     * 
     */
    public void setDeviceFunction(DeviceFunctionT value) {
        deviceFunction = value;
    }

}
