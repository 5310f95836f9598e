package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Process data description.
 * 
 * <p>Java class for ProcessDataT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataT", propOrder = {"condition", "processDataIn", "processDataOut"})
public class ProcessDataT
    extends ObjectT {

    // Field access binds these fields directly, so the accessors below take no part in
    // unmarshalling. The propOrder on the class fixes Condition, ProcessDataIn, ProcessDataOut as
    // the element order written on marshal.
    @XmlElement(name = "Condition")
    protected ConditionT condition;
    // All three elements are optional, so any of these fields may be null after unmarshalling and
    // callers must check before use.
    @XmlElement(name = "ProcessDataIn")
    protected ProcessDataItemT processDataIn;
    @XmlElement(name = "ProcessDataOut")
    protected ProcessDataItemT processDataOut;

    /**
     * Gets the value of the condition property.
     * 
     * @return
     *     possible object is
     *     {@link ConditionT }
     *     
     */
    public ConditionT getCondition() {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConditionT }
     *     
     */
    public void setCondition(ConditionT value) {
        this.condition = value;
    }

    /**
     * Gets the value of the processDataIn property.
     * 
     * @return
     *     possible object is
     *     {@link ProcessDataItemT }
     *     
     */
    public ProcessDataItemT getProcessDataIn() {
        return processDataIn;
    }

    /**
     * Sets the value of the processDataIn property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessDataItemT }
     *     
     */
    public void setProcessDataIn(ProcessDataItemT value) {
        this.processDataIn = value;
    }

    /**
     * Gets the value of the processDataOut property.
     * 
     * @return
     *     possible object is
     *     {@link ProcessDataItemT }
     *     
     */
    public ProcessDataItemT getProcessDataOut() {
        return processDataOut;
    }

    /**
     * Sets the value of the processDataOut property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessDataItemT }
     *     
     */
    public void setProcessDataOut(ProcessDataItemT value) {
        this.processDataOut = value;
    }

}
