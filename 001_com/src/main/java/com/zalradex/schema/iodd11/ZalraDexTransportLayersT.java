package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZalraDexTransportLayersT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexTransportLayersT", propOrder = {
    "physicalLayer"
})
public class ZalraDexTransportLayersT {

    @XmlElement(name = "PhysicalLayer", required = true)
    protected ZalraDexPhysicalLayerT physicalLayer;

    /**
     * Gets the value of the physicalLayer property.
     * 
     * @return
     *     possible object is
     *     {@link ZalraDexPhysicalLayerT }
     *     
     */
    public ZalraDexPhysicalLayerT getPhysicalLayer() {
        return physicalLayer;
    }

    /**
     * Sets the value of the physicalLayer property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZalraDexPhysicalLayerT }
     *     
     */
    public void setPhysicalLayer(ZalraDexPhysicalLayerT value) {
        this.physicalLayer = value;
    }

}
