package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Menu reference with an optional condition.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIMenuRefT", propOrder = { "condition" })
public class UIMenuRefT
    extends UIMenuRefSimpleT
{

    // Base-class elements are written first. propOrder lists only this class's own Condition,
    // which follows them and is optional.
    @XmlElement(name = "Condition")
    protected ConditionT condition;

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

}
