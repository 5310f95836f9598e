package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies an IODD complextype for Datatype.
 * 
 * <p>Java class for RecordT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordT", propOrder = {
    "recordItem"
})
public class RecordT
    extends ComplexDatatypeT
{

    // Required in the schema, but an empty or absent list is not rejected on unmarshal without
    // validation.
    @XmlElement(name = "RecordItem", required = true)
    protected List<RecordItemT> recordItem;
    // Primitive int: an absent bitLength reads as 0.
    @XmlAttribute(name = "bitLength", required = true)
    protected int bitLength;

    /**
     * Gets the value of the recordItem property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the recordItem property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRecordItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RecordItemT }
     * 
     * 
     * @return
     *     The value of the recordItem property.
     */
    public List<RecordItemT> getRecordItem() {
        // Created lazily so this never returns null. An empty list marshals as no RecordItem
        // elements. With no setter, callers change items through this live list.
        if (recordItem == null) {
            recordItem = new ArrayList<RecordItemT>();
        }
        return this.recordItem;
    }

    /**
     * Gets the value of the bitLength property.
     * 
     */
    public int getBitLength() {
        return bitLength;
    }

    /**
     * Sets the value of the bitLength property.
     * 
     */
    public void setBitLength(int value) {
        this.bitLength = value;
    }

}
