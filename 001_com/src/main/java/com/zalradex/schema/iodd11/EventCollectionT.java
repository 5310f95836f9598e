/*
 * Collects the events of a device as references to standard events, followed by device-specific
 * EventDescT entries. Both lists are created lazily.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventCollectionT", propOrder = {
    "stdEventRef",
    "event"
})
public class EventCollectionT
    extends CollectionT
{

    @XmlElement(name = "StdEventRef")
    protected List<StdEventRefT> stdEventRef;
    @XmlElement(name = "Event")
    protected List<EventDescT> event;


    public List<StdEventRefT> getStdEventRef() {
        if (stdEventRef == null) {
            stdEventRef = new ArrayList<StdEventRefT>();
        }
        return this.stdEventRef;
    }


    // Returns the live list of Event entries, empty rather than null when none were read.
    // Appending to it adds events on the next marshal.
    public List<EventDescT> getEvent() {
        if (event == null) {
            event = new ArrayList<EventDescT>();
        }
        return this.event;
    }

}
