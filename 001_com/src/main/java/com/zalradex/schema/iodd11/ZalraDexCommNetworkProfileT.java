package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZalraDexCommNetworkProfileT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexCommNetworkProfileT", propOrder = {
    "transportLayers",
    "test"
})
public class ZalraDexCommNetworkProfileT
    extends CommNetworkProfileT
{

    @XmlElement(name = "TransportLayers", required = true)
    protected ZalraDexTransportLayersT transportLayers;
    @XmlElement(name = "Test")
    protected ZalraDexTestT test;
    @XmlAttribute(name = "zalradexRevision", required = true)
    protected String zalradexRevision;

    /**
     * Gets the value of the transportLayers property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexTransportLayersT }
     *     
     */
    public ZalraDexTransportLayersT getTransportLayers() {
        return transportLayers;
    }

    /**
     * Sets the value of the transportLayers property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexTransportLayersT }
     *     
     */
    public void setTransportLayers(ZalraDexTransportLayersT value) {
        this.transportLayers = value;
    }

    /**
     * Gets the value of the test property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexTestT }
     *     
     */
    public ZalraDexTestT getTest() {
        return test;
    }

    /**
     * Sets the value of the test property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexTestT }
     *     
     */
    public void setTest(ZalraDexTestT value) {
        this.test = value;
    }

    /**
     * Gets the value of the zalradexRevision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getZalradexRevision() {
        return zalradexRevision;
    }

    /**
     * Sets the value of the zalradexRevision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setZalradexRevision(String value) {
        this.zalradexRevision = value;
    }

}
