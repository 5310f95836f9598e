/*
 * Gathers the functional parts of a device description: features, optional datatype definitions,
 * variables, process data, optional error types and events, and the user interface. Each part is a
 * separate bound object held by reference, and propOrder fixes their element order on marshalling.
 * JAXB fills the fields directly, so a part missing from the input stays null whether or not it is
 * marked required.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceFunctionT", propOrder = {
    "features",
    "datatypeCollection",
    "variableCollection",
    "processDataCollection",
    "errorTypeCollection",
    "eventCollection",
    "userInterface"
})
public class DeviceFunctionT {

    @XmlElement(name = "Features", required = true)
    protected FeaturesT features;
    // Optional collections come back as null, not an empty collection, when their element is
    // absent, so callers must null-check before reading from them.
    @XmlElement(name = "DatatypeCollection")
    protected DatatypeCollectionT datatypeCollection;
    @XmlElement(name = "VariableCollection", required = true)
    protected VariableCollectionT variableCollection;
    @XmlElement(name = "ProcessDataCollection", required = true)
    protected ProcessDataCollectionT processDataCollection;
    @XmlElement(name = "ErrorTypeCollection")
    protected ErrorTypeCollectionT errorTypeCollection;
    @XmlElement(name = "EventCollection")
    protected EventCollectionT eventCollection;
    // This getter and the others return the child object itself, so changes made through it alter
    // this description.
    @XmlElement(name = "UserInterface", required = true)
    protected UserInterfaceT userInterface;


    public FeaturesT getFeatures() {
        return features;
    }


    public void setFeatures(FeaturesT value) {
        this.features = value;
    }


    public DatatypeCollectionT getDatatypeCollection() {
        return datatypeCollection;
    }


    public void setDatatypeCollection(DatatypeCollectionT value) {
        this.datatypeCollection = value;
    }


    public VariableCollectionT getVariableCollection() {
        return variableCollection;
    }


    public void setVariableCollection(VariableCollectionT value) {
        this.variableCollection = value;
    }


    public ProcessDataCollectionT getProcessDataCollection() {
        return processDataCollection;
    }


    public void setProcessDataCollection(ProcessDataCollectionT value) {
        this.processDataCollection = value;
    }


    public ErrorTypeCollectionT getErrorTypeCollection() {
        return errorTypeCollection;
    }


    public void setErrorTypeCollection(ErrorTypeCollectionT value) {
        this.errorTypeCollection = value;
    }


    public EventCollectionT getEventCollection() {
        return eventCollection;
    }


    public void setEventCollection(EventCollectionT value) {
        this.eventCollection = value;
    }


    public UserInterfaceT getUserInterface() {
        return userInterface;
    }


    public void setUserInterface(UserInterfaceT value) {
        this.userInterface = value;
    }

}
