package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the DeviceVariant elements in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceVariantCollectionT", propOrder = {
	    "deviceVariant"
	})
	public class DeviceVariantCollectionT
	    extends CollectionT
	{

	    @XmlElement(name = "DeviceVariant", required = true)
	    protected List<DeviceVariantT> deviceVariant;

	    /**
	     * Gets the value of the deviceVariant property.
	     * 
	     * <p>
	     * This accessor method returns a reference to the live list,
	     * not a snapshot. Therefore any modification you make to the
	     * returned list will be present inside the JAXB object.
	     * This is why there is not a <CODE>set</CODE> method for the deviceVariant property.
	     * 
	     * <p>
	     * For example, to add a new item, do as follows:
	     * <pre>
	     *    getDeviceVariant().add(newItem);
	     * </pre>
	     * 
	     * 
	     * <p>
	     * Objects of the following type(s) are allowed in the list
	     * {@link DeviceVariantT }
	     * 
	     * 
	     */
	    public List<DeviceVariantT> getDeviceVariant() {
	        // The list is created on first access, so this getter never returns null. An empty
	        // list and a null field both marshal to no DeviceVariant elements, even though the
	        // element is marked required.
	        if (deviceVariant == null) {
	            deviceVariant = new ArrayList<DeviceVariantT>();
	        }
	        return this.deviceVariant;
	    }

	}
