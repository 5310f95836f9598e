package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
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

    @XmlElement(name = "StdRecordItemRef")
    protected List<StdVariableRefT.StdRecordItemRef> stdRecordItemRef;
    @XmlAttribute(name = "id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String id;
    @XmlAttribute(name = "defaultValue")
    @XmlSchemaType(name = "anySimpleType")
    protected String defaultValue;
    @XmlAttribute(name = "fixedLengthRestriction")
    @XmlSchemaType(name = "unsignedByte")
    protected Short fixedLengthRestriction;

    /**
     * Gets the value of the stdRecordItemRef property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stdRecordItemRef property.
     * 
     * @return
     *     The value of the stdRecordItemRef property.
     */
    public List<StdVariableRefT.StdRecordItemRef> getStdRecordItemRef() {
        if (stdRecordItemRef == null) {
            stdRecordItemRef = new ArrayList<StdVariableRefT.StdRecordItemRef>();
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
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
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
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class StdRecordItemRef
        extends StdRecordItemRefT
    {
    }

}
