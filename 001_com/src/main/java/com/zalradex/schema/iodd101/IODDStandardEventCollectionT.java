package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Same shape as EventCollectionT but a distinct schema type. Code typed for one will not accept
 * the other.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardEventCollectionT", propOrder = {
	    "event"
	})
	public class IODDStandardEventCollectionT
	    extends CollectionT
	{

	    @XmlElement(name = "Event", required = true)
	    protected List<EventT> event;

	    /**
	     * Gets the value of the event property.
	     * 
	     * <p>
	     * This accessor method returns a reference to the live list,
	     * not a snapshot. Therefore any modification you make to the
	     * returned list will be present inside the JAXB object.
	     * This is why there is not a <CODE>set</CODE> method for the event property.
	     * 
	     * <p>
	     * For example, to add a new item, do as follows:
	     * <pre>
	     *    getEvent().add(newItem);
	     * </pre>
	     * 
	     * 
	     * <p>
	     * Objects of the following type(s) are allowed in the list
	     * {@link EventT }
	     * 
	     * 
	     */
	    public List<EventT> getEvent() {
	        // The list is created on first call, so this getter never returns null. An empty list
	        // marshals to no Event elements despite the required flag.
	        if (event == null) {
	            event = new ArrayList<EventT>();
	        }
	        return this.event;
	    }

	}
