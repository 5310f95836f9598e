package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ZalraDexWirelessPhysicalLayerT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="ZalraDexWirelessPhysicalLayerT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Connection" type="{http://www.io-link.com/IODD/2010/10}ConnectionT" maxOccurs="unbounded"/>
 *       </sequence>
 *       <attribute name="WMinCycleTimeOut" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="WMinCycleTimeIn" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="maxTxPower" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       <attribute name="defaultSlotType" use="required" type="{http://www.io-link.com/IODD/2010/10}slotTypeT" />
 *       <attribute name="isABridge" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       <attribute name="isLowPowerDevice" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexWirelessPhysicalLayerT", propOrder = {
    "connection"
})
public class ZalraDexWirelessPhysicalLayerT {

    // Entries are declared as ConnectionT. A subclass entry such as M8ConnectionT is written with
    // an xsi:type attribute, so the subclass must be known to the JAXB context. The schema
    // requires at least one Connection, but the list may still be empty.
    @XmlElement(name = "Connection", required = true)
    protected List<ConnectionT> connection;
    // Both cycle times are kept as raw strings. No unit or numeric parsing happens here, so
    // callers must interpret them.
    @XmlAttribute(name = "WMinCycleTimeOut", required = true)
    protected String wMinCycleTimeOut;
    @XmlAttribute(name = "WMinCycleTimeIn", required = true)
    protected String wMinCycleTimeIn;
    // This is a primitive int, so a missing maxTxPower attribute leaves 0, the same as an explicit
    // zero.
    @XmlAttribute(name = "maxTxPower", required = true)
    protected int maxTxPower;
    // This is held as a String. Its value is not checked against slotTypeT here.
    @XmlAttribute(name = "defaultSlotType", required = true)
    protected String defaultSlotType;
    // The wrapper Boolean keeps absent apart from false in the field, while the is-getter folds
    // absent into false.
    @XmlAttribute(name = "isABridge")
    protected Boolean isABridge;
    @XmlAttribute(name = "isLowPowerDevice")
    protected Boolean isLowPowerDevice;

    /**
     * Gets the value of the connection property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the connection property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConnection().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConnectionT }
     * 
     * 
     */
    public List<ConnectionT> getConnection() {
        // Created on first access, so the getter never returns null. An empty list writes no
        // Connection elements.
        if (connection == null) {
            connection = new ArrayList<ConnectionT>();
        }
        return this.connection;
    }

    /**
     * Gets the value of the wMinCycleTimeOut property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWMinCycleTimeOut() {
        return wMinCycleTimeOut;
    }

    /**
     * Sets the value of the wMinCycleTimeOut property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWMinCycleTimeOut(String value) {
        this.wMinCycleTimeOut = value;
    }

    /**
     * Gets the value of the wMinCycleTimeIn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWMinCycleTimeIn() {
        return wMinCycleTimeIn;
    }

    /**
     * Sets the value of the wMinCycleTimeIn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWMinCycleTimeIn(String value) {
        this.wMinCycleTimeIn = value;
    }

    /**
     * Gets the value of the maxTxPower property.
     * 
     */
    public int getMaxTxPower() {
        return maxTxPower;
    }

    /**
     * Sets the value of the maxTxPower property.
     * 
     */
    public void setMaxTxPower(int value) {
        this.maxTxPower = value;
    }

    /**
     * Gets the value of the defaultSlotType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultSlotType() {
        return defaultSlotType;
    }

    /**
     * Sets the value of the defaultSlotType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultSlotType(String value) {
        this.defaultSlotType = value;
    }

    /**
     * Gets the value of the isABridge property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isIsABridge() {
        // An absent attribute reads as false. After setIsABridge(null), the attribute is left out
        // on marshal, yet this getter still reports false. Read the field directly to tell unset
        // from false.
        if (isABridge == null) {
            return false;
        } else {
            return isABridge;
        }
    }

    /**
     * Sets the value of the isABridge property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsABridge(Boolean value) {
        this.isABridge = value;
    }

    /**
     * Gets the value of the isLowPowerDevice property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isIsLowPowerDevice() {
        // An absent attribute reads as false. A null set through setIsLowPowerDevice drops the
        // attribute on output while this still returns false.
        if (isLowPowerDevice == null) {
            return false;
        } else {
            return isLowPowerDevice;
        }
    }

    /**
     * Sets the value of the isLowPowerDevice property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsLowPowerDevice(Boolean value) {
        this.isLowPowerDevice = value;
    }

}
