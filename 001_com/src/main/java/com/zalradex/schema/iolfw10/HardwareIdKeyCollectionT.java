/*
 * Holds the HardwareIdKeyT entries bound to repeated HardwareIdKey elements, the collection
 * MetaInfoT marks as required.
 */
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HardwareIdKeyCollectionT", propOrder = {
    "hardwareIdKey"
})
public class HardwareIdKeyCollectionT {

    // The required flag only describes the schema; the getter below still returns an empty list
    // when no keys were read.
    @XmlElement(name = "HardwareIdKey", required = true)
    protected List<HardwareIdKeyT> hardwareIdKey;

    /**
     * Gets the value of the hardwareIdKey list.
     */
    public List<HardwareIdKeyT> getHardwareIdKey() {
        if (hardwareIdKey == null) {
            hardwareIdKey = new ArrayList<HardwareIdKeyT>();
        }
        return hardwareIdKey;
    }

}
