package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Process data (ProcessDataIn or ProcessDataOut).
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataT", propOrder = { "condition", "processDataIn", "processDataOut" })
public class ProcessDataT extends ObjectT {

    // All three elements are optional, so any of them can be null after reading. The propOrder
    // keeps Condition ahead of the two data items on output.
    @XmlElement(name = "Condition")
    protected ConditionT condition;

    @XmlElement(name = "ProcessDataIn")
    protected ProcessDataItemT processDataIn;

    // ProcessDataIn and ProcessDataOut share one item type, so an item's direction is known only
    // from the field that holds it.
    @XmlElement(name = "ProcessDataOut")
    protected ProcessDataItemT processDataOut;

    /**
     * Gets the value of the condition property.
     * 
     * 
     */
    public ConditionT getCondition() {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     * 
     * 
     */
    public void setCondition(ConditionT value) {
        condition = value;
    }

    /**
     * Gets the value of the processDataIn property.
     * 
     * 
     */
    public ProcessDataItemT getProcessDataIn() {
        return processDataIn;
    }

    /**
     * Sets the value of the processDataIn property.
     * 
     * 
     */
    public void setProcessDataIn(ProcessDataItemT value) {
        processDataIn = value;
    }

    /**
     * Gets the value of the processDataOut property.
     * 
     * 
     */
    public ProcessDataItemT getProcessDataOut() {
        return processDataOut;
    }

    /**
     * Sets the value of the processDataOut property.
     * 
     * 
     */
    public void setProcessDataOut(ProcessDataItemT value) {
        processDataOut = value;
    }

}
