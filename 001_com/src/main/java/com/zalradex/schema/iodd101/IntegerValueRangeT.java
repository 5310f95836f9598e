package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IntegerValueRangeT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerValueRangeT")
public class IntegerValueRangeT
    extends ValueRangeT
{

    @XmlAttribute(name = "lowerValue", required = true)
    protected long lowerValue;
    @XmlAttribute(name = "upperValue", required = true)
    protected long upperValue;

    /**
     * Gets the value of the lowerValue property.
     * 
     */
    public long getLowerValue() {
        return lowerValue;
    }

    /**
     * Sets the value of the lowerValue property.
     * 
     */
    public void setLowerValue(long value) {
        this.lowerValue = value;
    }

    /**
     * Gets the value of the upperValue property.
     * 
     */
    public long getUpperValue() {
        return upperValue;
    }

    /**
     * Sets the value of the upperValue property.
     * 
     */
    public void setUpperValue(long value) {
        this.upperValue = value;
    }

}
