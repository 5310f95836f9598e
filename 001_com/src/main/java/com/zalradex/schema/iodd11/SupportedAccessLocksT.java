package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Description of the supported access locks.
 * 
 * <p>Java class for SupportedAccessLocksT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SupportedAccessLocksT")
public class SupportedAccessLocksT {

    /**
     * All four flags are required primitives. An absent attribute reads as false, the same as an
     * explicit false, and every flag is always written on marshal because a primitive cannot be
     * null.
     */
    @XmlAttribute(name = "parameter", required = true)
    protected boolean parameter;
    @XmlAttribute(name = "dataStorage", required = true)
    protected boolean dataStorage;
    @XmlAttribute(name = "localParameterization", required = true)
    protected boolean localParameterization;
    @XmlAttribute(name = "localUserInterface", required = true)
    protected boolean localUserInterface;

    /**
     * Gets the value of the parameter property.
     * 
     */
    public boolean isParameter() {
        // Returns the stored flag directly, with no default handling like the Boolean wrapper
        // getters use.
        return parameter;
    }

    /**
     * Sets the value of the parameter property.
     * 
     */
    public void setParameter(boolean value) {
        this.parameter = value;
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
     * Gets the value of the localParameterization property.
     * 
     */
    public boolean isLocalParameterization() {
        return localParameterization;
    }

    /**
     * Sets the value of the localParameterization property.
     * 
     */
    public void setLocalParameterization(boolean value) {
        this.localParameterization = value;
    }

    /**
     * Gets the value of the localUserInterface property.
     * 
     */
    public boolean isLocalUserInterface() {
        return localUserInterface;
    }

    /**
     * Sets the value of the localUserInterface property.
     * 
     */
    public void setLocalUserInterface(boolean value) {
        this.localUserInterface = value;
    }

}
