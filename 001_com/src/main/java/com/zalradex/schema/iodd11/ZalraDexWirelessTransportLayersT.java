package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZalraDexWirelessTransportLayersT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="ZalraDexWirelessTransportLayersT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="PhysicalLayer" type="{http://www.io-link.com/IODD/2010/10}ZalraDexWirelessPhysicalLayerT"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexWirelessTransportLayersT", propOrder = {
    "physicalLayer"
})
public class ZalraDexWirelessTransportLayersT {

    // This is the only child element. It is required by the schema but not enforced here, so it
    // can be null after unmarshalling a document that leaves it out.
    @XmlElement(name = "PhysicalLayer", required = true)
    protected ZalraDexWirelessPhysicalLayerT physicalLayer;

    /**
     * Gets the value of the physicalLayer property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexWirelessPhysicalLayerT }
     *     
     */
    public ZalraDexWirelessPhysicalLayerT getPhysicalLayer() {
        // Returns null when absent. Callers reaching getPhysicalLayer().getConnection() must check
        // this first.
        return physicalLayer;
    }

    /**
     * Sets the value of the physicalLayer property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexWirelessPhysicalLayerT }
     *     
     */
    public void setPhysicalLayer(ZalraDexWirelessPhysicalLayerT value) {
        this.physicalLayer = value;
    }

}
