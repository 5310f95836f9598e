package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ZalraDexPhysicalLayerT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexPhysicalLayerT", propOrder = {
    "connection"
})
public class ZalraDexPhysicalLayerT {

    @XmlElement(name = "Connection")
    protected List<ConnectionT> connection;
    @XmlAttribute(name = "bitrate", required = true)
    protected String bitrate;
    @XmlAttribute(name = "minCycleTime", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long minCycleTime;
    @XmlAttribute(name = "sioSupported", required = true)
    protected boolean sioSupported;
    @XmlAttribute(name = "mSequenceCapability", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short mSequenceCapability;

    /**
     * Gets the value of the connection property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the connection property.
     * 
     * @return
     *     The value of the connection property.
     */
    public List<ConnectionT> getConnection() {
        if (connection == null) {
            connection = new ArrayList<ConnectionT>();
        }
        return this.connection;
    }

    /**
     * Gets the value of the bitrate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBitrate() {
        return bitrate;
    }

    /**
     * Sets the value of the bitrate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBitrate(String value) {
        this.bitrate = value;
    }

    /**
     * Gets the value of the minCycleTime property.
     * 
     */
    public long getMinCycleTime() {
        return minCycleTime;
    }

    /**
     * Sets the value of the minCycleTime property.
     * 
     */
    public void setMinCycleTime(long value) {
        this.minCycleTime = value;
    }

    /**
     * Gets the value of the sioSupported property.
     * 
     */
    public boolean isSioSupported() {
        return sioSupported;
    }

    /**
     * Sets the value of the sioSupported property.
     * 
     */
    public void setSioSupported(boolean value) {
        this.sioSupported = value;
    }

    /**
     * Gets the value of the mSequenceCapability property.
     * 
     */
    public short getMSequenceCapability() {
        return mSequenceCapability;
    }

    /**
     * Sets the value of the mSequenceCapability property.
     * 
     */
    public void setMSequenceCapability(short value) {
        this.mSequenceCapability = value;
    }

}
