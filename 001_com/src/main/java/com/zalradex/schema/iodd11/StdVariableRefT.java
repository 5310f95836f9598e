package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reference to a shared variable.
 * 
 * <p>Java class for StdVariableRefT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdVariableRefT", propOrder = {
    "stdRecordItemRef"
})
public class StdVariableRefT
    extends StdDataItemRefT
{

    // Optional per-item references, each with its own subindex, kept in document order.
    @XmlElement(name = "StdRecordItemRef")
    protected List<StdRecordItemRefT> stdRecordItemRef;
    // Required in the schema but null after unvalidated unmarshalling if absent.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // A Short wrapper, so an absent restriction stays null. Unlike excludedFromDataStorage, the
    // getter returns that null as is.
    @XmlAttribute(name = "fixedLengthRestriction")
    protected Short fixedLengthRestriction;
    // The getter reports an absent flag as false.
    @XmlAttribute(name = "excludedFromDataStorage")
    protected Boolean excludedFromDataStorage;

    /**
     * Gets the value of the stdRecordItemRef property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stdRecordItemRef property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getStdRecordItemRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StdRecordItemRefT }
     * 
     * 
     * @return
     *     The value of the stdRecordItemRef property.
     */
    public List<StdRecordItemRefT> getStdRecordItemRef() {
        // Created lazily so this never returns null. Callers change entries through this live
        // list.
        if (stdRecordItemRef == null) {
            stdRecordItemRef = new ArrayList<StdRecordItemRefT>();
        }
        return this.stdRecordItemRef;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the fixedLengthRestriction property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getFixedLengthRestriction() {
        return fixedLengthRestriction;
    }

    /**
     * Sets the value of the fixedLengthRestriction property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setFixedLengthRestriction(Short value) {
        this.fixedLengthRestriction = value;
    }

    /**
     * Gets the value of the excludedFromDataStorage property.
     * 
     */
    public boolean isExcludedFromDataStorage() {
        // Null counts as false. Setting null restores that default and omits the attribute on
        // marshal.
        if (excludedFromDataStorage == null) {
            return false;
        } else {
            return excludedFromDataStorage;
        }
    }

    /**
     * Sets the value of the excludedFromDataStorage property.
     * 
     */
    public void setExcludedFromDataStorage(Boolean value) {
        this.excludedFromDataStorage = value;
    }

}
