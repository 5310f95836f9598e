package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A CommNetworkProfileT subtype that adds a required TransportLayers element and a required
 * zalradexRevision attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexCommNetworkProfileT", propOrder = {
	    "transportLayers"
	})
	public class ZalraDexCommNetworkProfileT
	    extends CommNetworkProfileT
	{

	    @XmlElement(name = "TransportLayers", required = true)
	    protected ZalraDexCommNetworkProfileT.TransportLayers transportLayers;
	    // With field access, marshalling reads this field, not the getter. An unset revision is
	    // therefore left out of the output even though getZalradexRevision reports "V1.0".
	    @XmlAttribute(name = "zalradexRevision", required = true)
	    protected String zalradexRevision;

	    /**
	     * Gets the value of the transportLayers property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link ZalraDexCommNetworkProfileT.TransportLayers }
	     *     
	     */
	    public ZalraDexCommNetworkProfileT.TransportLayers getTransportLayers() {
	        return transportLayers;
	    }

	    /**
	     * Sets the value of the transportLayers property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link ZalraDexCommNetworkProfileT.TransportLayers }
	     *     
	     */
	    public void setTransportLayers(ZalraDexCommNetworkProfileT.TransportLayers value) {
	        this.transportLayers = value;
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
	        // A null field, whether from a document without the attribute or from
	        // setZalradexRevision(null), reads as "V1.0". The field itself stays null.
	        if (zalradexRevision == null) {
	            return "V1.0";
	        } else {
	            return zalradexRevision;
	        }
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


	    /**
	     * <p>Java class for anonymous complex type.
	     * 
	     * <p>The following schema fragment specifies the expected content contained within this class.
	     * 
	     * <pre>
	     * &lt;complexType>
	     *   &lt;complexContent>
	     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	     *       &lt;sequence>
	     *         &lt;element ref="{}PhysicalLayer"/>
	     *       &lt;/sequence>
	     *     &lt;/restriction>
	     *   &lt;/complexContent>
	     * &lt;/complexType>
	     * </pre>
	     * 
	     * 
	     */
	    @XmlAccessorType(XmlAccessType.FIELD)
	    @XmlType(name = "", propOrder = {
	        "physicalLayer"
	    })
	    public static class TransportLayers {

	        // TransportLayers wraps exactly one PhysicalLayer element. If this is null, the
	        // wrapper is written with no PhysicalLayer inside.
	        @XmlElement(name = "PhysicalLayer", required = true)
	        protected ZalraDexInterfaceT physicalLayer;

	        /**
	         * Gets the value of the physicalLayer property.
	         * 
	         * @return
	         *     possible object is
	         *     {@link ZalraDexInterfaceT }
	         *     
	         */
	        public ZalraDexInterfaceT getPhysicalLayer() {
	            return physicalLayer;
	        }

	        /**
	         * Sets the value of the physicalLayer property.
	         * 
	         * @param value
	         *     allowed object is
	         *     {@link ZalraDexInterfaceT }
	         *     
	         */
	        public void setPhysicalLayer(ZalraDexInterfaceT value) {
	            this.physicalLayer = value;
	        }

	    }

}
