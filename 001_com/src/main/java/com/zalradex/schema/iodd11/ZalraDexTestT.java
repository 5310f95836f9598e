package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZalraDexTestT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexTestT", propOrder = {
    "config1",
    "config2",
    "config3",
    "config7"
})
public class ZalraDexTestT {

    @XmlElement(name = "Config1")
    protected ZalraDexTestConfigT config1;
    @XmlElement(name = "Config2")
    protected ZalraDexTestConfigT config2;
    @XmlElement(name = "Config3")
    protected ZalraDexTestConfigT config3;
    @XmlElement(name = "Config7")
    protected ZalraDexTestConfig7T config7;

    /**
     * Gets the value of the config1 property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexTestConfigT }
     *     
     */
    public ZalraDexTestConfigT getConfig1() {
        return config1;
    }

    /**
     * Sets the value of the config1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexTestConfigT }
     *     
     */
    public void setConfig1(ZalraDexTestConfigT value) {
        this.config1 = value;
    }

    /**
     * Gets the value of the config2 property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexTestConfigT }
     *     
     */
    public ZalraDexTestConfigT getConfig2() {
        return config2;
    }

    /**
     * Sets the value of the config2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexTestConfigT }
     *     
     */
    public void setConfig2(ZalraDexTestConfigT value) {
        this.config2 = value;
    }

    /**
     * Gets the value of the config3 property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexTestConfigT }
     *     
     */
    public ZalraDexTestConfigT getConfig3() {
        return config3;
    }

    /**
     * Sets the value of the config3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexTestConfigT }
     *     
     */
    public void setConfig3(ZalraDexTestConfigT value) {
        this.config3 = value;
    }

    /**
     * Gets the value of the config7 property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexTestConfig7T }
     *     
     */
    public ZalraDexTestConfig7T getConfig7() {
        return config7;
    }

    /**
     * Sets the value of the config7 property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexTestConfig7T }
     *     
     */
    public void setConfig7(ZalraDexTestConfig7T value) {
        this.config7 = value;
    }

}
