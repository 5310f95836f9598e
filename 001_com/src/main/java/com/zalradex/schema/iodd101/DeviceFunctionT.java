package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DeviceFunctionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceFunctionT", propOrder = {
    "datatypeCollection",
    "variableCollection",
    "processDataCollection",
    "eventCollection",
    "userInterface"
})
public class DeviceFunctionT {

    @XmlElement(name = "DatatypeCollection")
    protected DatatypeCollectionT datatypeCollection;
    @XmlElement(name = "VariableCollection", required = true)
    protected VariableCollectionT variableCollection;
    @XmlElement(name = "ProcessDataCollection", required = true)
    protected ProcessDataCollectionT processDataCollection;
    @XmlElement(name = "EventCollection")
    protected EventCollectionT eventCollection;
    @XmlElement(name = "UserInterface", required = true)
    protected UserInterfaceT userInterface;

    /**
     * Gets the value of the datatypeCollection property.
     * 
     * @return
     *     possible object is
     *     {@link DatatypeCollectionT }
     *     
     */
    public DatatypeCollectionT getDatatypeCollection() {
        return datatypeCollection;
    }

    /**
     * Sets the value of the datatypeCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatatypeCollectionT }
     *     
     */
    public void setDatatypeCollection(DatatypeCollectionT value) {
        this.datatypeCollection = value;
    }

    /**
     * Gets the value of the variableCollection property.
     * 
     * @return
     *     possible object is
     *     {@link VariableCollectionT }
     *     
     */
    public VariableCollectionT getVariableCollection() {
        return variableCollection;
    }

    /**
     * Sets the value of the variableCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link VariableCollectionT }
     *     
     */
    public void setVariableCollection(VariableCollectionT value) {
        this.variableCollection = value;
    }

    /**
     * Gets the value of the processDataCollection property.
     * 
     * @return
     *     possible object is
     *     {@link ProcessDataCollectionT }
     *     
     */
    public ProcessDataCollectionT getProcessDataCollection() {
        return processDataCollection;
    }

    /**
     * Sets the value of the processDataCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessDataCollectionT }
     *     
     */
    public void setProcessDataCollection(ProcessDataCollectionT value) {
        this.processDataCollection = value;
    }

    /**
     * Gets the value of the eventCollection property.
     * 
     * @return
     *     possible object is
     *     {@link EventCollectionT }
     *     
     */
    public EventCollectionT getEventCollection() {
        return eventCollection;
    }

    /**
     * Sets the value of the eventCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link EventCollectionT }
     *     
     */
    public void setEventCollection(EventCollectionT value) {
        this.eventCollection = value;
    }

    /**
     * Gets the value of the userInterface property.
     * 
     * @return
     *     possible object is
     *     {@link UserInterfaceT }
     *     
     */
    public UserInterfaceT getUserInterface() {
        return userInterface;
    }

    /**
     * Sets the value of the userInterface property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserInterfaceT }
     *     
     */
    public void setUserInterface(UserInterfaceT value) {
        this.userInterface = value;
    }

}
