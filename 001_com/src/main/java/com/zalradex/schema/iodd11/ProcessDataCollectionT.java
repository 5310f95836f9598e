package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ProcessDataCollectionT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessDataCollectionT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.io-link.com/IODD/2010/10}CollectionT">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.io-link.com/IODD/2010/10}ProcessData" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataCollectionT", propOrder = {
    "processData"
})
public class ProcessDataCollectionT
    extends CollectionT
{

    // The schema requires at least one ProcessData, but nothing here enforces it. An empty or
    // never-touched list marshals with no ProcessData children at all.
    @XmlElement(name = "ProcessData", required = true)
    protected List<ProcessDataT> processData;

    /**
     * Gets the value of the processData property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processData property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProcessData().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ProcessDataT }
     * 
     * 
     */
    public List<ProcessDataT> getProcessData() {
        // The list is created on the first call and then reused. Callers add to the returned live
        // list because there is no setter. Until this runs, the field stays null.
        if (processData == null) {
            processData = new ArrayList<ProcessDataT>();
        }
        return this.processData;
    }

}
