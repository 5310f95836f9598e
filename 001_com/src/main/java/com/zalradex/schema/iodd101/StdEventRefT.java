package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Reference to an event.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdEventRefT")
public class StdEventRefT {

    /**
     * The event code is whitespace-collapsed on read, so padding is dropped and inner spaces fold
     * to one. A value passed to the setter is stored as given.
     */
    @XmlAttribute(name = "eventCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String eventCode;

    /**
     * Gets the value of the eventCode property.
     * 
     * 
     */
    public String getEventCode() {
        return eventCode;
    }

    /**
     * Sets the value of the eventCode property.
     * 
     * 
     */
    public void setEventCode(String value) {
        eventCode = value;
    }

}
