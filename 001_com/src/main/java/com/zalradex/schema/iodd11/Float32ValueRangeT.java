package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Float32ValueRangeT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Float32ValueRangeT")
public class Float32ValueRangeT
    extends ValueRangeT
{

    @XmlAttribute(name = "lowerValue", required = true)
    protected float lowerValue;
    @XmlAttribute(name = "upperValue", required = true)
    protected float upperValue;

    /**
     * Gets the value of the lowerValue property.
     * 
     */
    public float getLowerValue() {
        return lowerValue;
    }

    /**
     * Sets the value of the lowerValue property.
     * 
     */
    public void setLowerValue(float value) {
        this.lowerValue = value;
    }

    /**
     * Gets the value of the upperValue property.
     * 
     */
    public float getUpperValue() {
        return upperValue;
    }

    /**
     * Sets the value of the upperValue property.
     * 
     */
    public void setUpperValue(float value) {
        this.upperValue = value;
    }

}
