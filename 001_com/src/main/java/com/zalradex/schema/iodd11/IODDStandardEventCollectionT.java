package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for IODDStandardEventCollectionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardEventCollectionT", propOrder = {
    "event"
})
public class IODDStandardEventCollectionT
    extends CollectionT
{

    @XmlElement(name = "Event", required = true)
    protected List<EventDescT> event;

    /**
     * Gets the value of the event property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the event property.
     * 
     * @return
     *     The value of the event property.
     */
    public List<EventDescT> getEvent() {
        if (event == null) {
            event = new ArrayList<EventDescT>();
        }
        return this.event;
    }

}
