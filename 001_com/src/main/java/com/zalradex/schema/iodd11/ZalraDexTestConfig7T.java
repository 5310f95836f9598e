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
 * <p>Java class for ZalraDexTestConfig7T complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexTestConfig7T", propOrder = {
    "eventTrigger"
})
public class ZalraDexTestConfig7T {

    @XmlElement(name = "EventTrigger")
    protected List<ZalraDexTestEventT> eventTrigger;
    @XmlAttribute(name = "index", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int index;

    /**
     * Gets the value of the eventTrigger property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the eventTrigger property.
     * 
     * @return
     *     The value of the eventTrigger property.
     */
    public List<ZalraDexTestEventT> getEventTrigger() {
        if (eventTrigger == null) {
            eventTrigger = new ArrayList<ZalraDexTestEventT>();
        }
        return this.eventTrigger;
    }

    /**
     * Gets the value of the index property.
     * 
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     */
    public void setIndex(int value) {
        this.index = value;
    }

}
