/*
 * Wraps the device variants in a CollectionT, one DeviceVariantT per DeviceVariant element, in
 * document order.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceVariantCollectionT", propOrder = {
    "deviceVariant"
})
public class DeviceVariantCollectionT
    extends CollectionT
{

    @XmlElement(name = "DeviceVariant", required = true)
    protected List<DeviceVariantT> deviceVariant;


    // Creates the list on first access and returns it live. With no DeviceVariant elements it is
    // empty, not null.
    public List<DeviceVariantT> getDeviceVariant() {
        if (deviceVariant == null) {
            deviceVariant = new ArrayList<DeviceVariantT>();
        }
        return this.deviceVariant;
    }

}
