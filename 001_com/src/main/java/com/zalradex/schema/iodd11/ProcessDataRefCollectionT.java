package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ProcessDataRefCollectionT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessDataRefCollectionT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.io-link.com/IODD/2010/10}ProcessDataRef" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataRefCollectionT", propOrder = {
    "processDataRef"
})
public class ProcessDataRefCollectionT {

    // The schema requires at least one ProcessDataRef. An empty list is not rejected here; it
    // simply marshals with no ProcessDataRef children.
    @XmlElement(name = "ProcessDataRef", required = true)
    protected List<ProcessDataRefT> processDataRef;

    /**
     * Gets the value of the processDataRef property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processDataRef property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProcessDataRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ProcessDataRefT }
     * 
     * 
     */
    public List<ProcessDataRefT> getProcessDataRef() {
        // The list is created on the first call and reused afterwards. All changes go through the
        // returned live list because there is no setter. Until this runs, the field is null.
        if (processDataRef == null) {
            processDataRef = new ArrayList<ProcessDataRefT>();
        }
        return this.processDataRef;
    }

}
