package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for FeaturesT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeaturesT", propOrder = {
    "supportedAccessLocks"
})
public class FeaturesT {

    @XmlElement(name = "SupportedAccessLocks")
    protected SupportedAccessLocksT supportedAccessLocks;
    @XmlAttribute(name = "blockParameter", required = true)
    protected boolean blockParameter;
    @XmlAttribute(name = "dataStorage", required = true)
    protected boolean dataStorage;
    @XmlAttribute(name = "profileCharacteristic")
    protected List<Integer> profileCharacteristic;

    /**
     * Gets the value of the supportedAccessLocks property.
     * 
     * @return
     *     possible object is
     *     {@link SupportedAccessLocksT }
     *     
     */
    public SupportedAccessLocksT getSupportedAccessLocks() {
        return supportedAccessLocks;
    }

    /**
     * Sets the value of the supportedAccessLocks property.
     * 
     * @param value
     *     allowed object is
     *     {@link SupportedAccessLocksT }
     *     
     */
    public void setSupportedAccessLocks(SupportedAccessLocksT value) {
        this.supportedAccessLocks = value;
    }

    /**
     * Gets the value of the blockParameter property.
     * 
     */
    public boolean isBlockParameter() {
        return blockParameter;
    }

    /**
     * Sets the value of the blockParameter property.
     * 
     */
    public void setBlockParameter(boolean value) {
        this.blockParameter = value;
    }

    /**
     * Gets the value of the dataStorage property.
     * 
     */
    public boolean isDataStorage() {
        return dataStorage;
    }

    /**
     * Sets the value of the dataStorage property.
     * 
     */
    public void setDataStorage(boolean value) {
        this.dataStorage = value;
    }

    /**
     * Gets the value of the profileCharacteristic property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the profileCharacteristic property.
     * 
     * @return
     *     The value of the profileCharacteristic property.
     */
    public List<Integer> getProfileCharacteristic() {
        if (profileCharacteristic == null) {
            profileCharacteristic = new ArrayList<Integer>();
        }
        return this.profileCharacteristic;
    }

}
