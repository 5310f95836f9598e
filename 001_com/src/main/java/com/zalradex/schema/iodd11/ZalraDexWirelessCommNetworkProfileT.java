package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZalraDexWirelessCommNetworkProfileT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="ZalraDexWirelessCommNetworkProfileT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}CommNetworkProfileT">
 *       <sequence>
 *         <element name="TransportLayers" type="{http://www.io-link.com/IODD/2010/10}ZalraDexWirelessTransportLayersT"/>
 *         <element name="Test" type="{http://www.io-link.com/IODD/2010/10}ZalraDexTestT"/>
 *       </sequence>
 *       <attribute name="zalradexWirelessRevision" use="required" type="{http://www.io-link.com/IODD/2010/10}versionIDT" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexWirelessCommNetworkProfileT", propOrder = {
    "transportLayers",
    "test"
})
public class ZalraDexWirelessCommNetworkProfileT
    extends CommNetworkProfileT
{

    // TransportLayers and then Test are written in propOrder order. Both are required by the
    // schema, but neither is checked here, so either may be null after unmarshalling.
    @XmlElement(name = "TransportLayers", required = true)
    protected ZalraDexWirelessTransportLayersT transportLayers;
    // Like TransportLayers, this is a required element that can still be null here when the
    // document leaves it out.
    @XmlElement(name = "Test", required = true)
    protected ZalraDexTestT test;
    // The revision is held as a plain String. Its versionIDT format is not checked by this class,
    // and it stays null until it is set or read.
    @XmlAttribute(name = "zalradexWirelessRevision", required = true)
    protected String zalradexWirelessRevision;

    /**
     * Gets the value of the transportLayers property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexWirelessTransportLayersT }
     *     
     */
    public ZalraDexWirelessTransportLayersT getTransportLayers() {
        // Returns null if absent, so chained calls down to the physical layer need null checks.
        return transportLayers;
    }

    /**
     * Sets the value of the transportLayers property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexWirelessTransportLayersT }
     *     
     */
    public void setTransportLayers(ZalraDexWirelessTransportLayersT value) {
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
     * Gets the value of the zalradexWirelessRevision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getZalradexWirelessRevision() {
        return zalradexWirelessRevision;
    }

    /**
     * Sets the value of the zalradexWirelessRevision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setZalradexWirelessRevision(String value) {
        this.zalradexWirelessRevision = value;
    }

}
