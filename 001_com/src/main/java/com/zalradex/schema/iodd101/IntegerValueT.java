/*
 * Holds one signed integer from the required value attribute. It is stored as a long, so values
 * beyond the int range round-trip without loss.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerValueT")
public class IntegerValueT
    extends SingleValueT
{

    @XmlAttribute(name = "value", required = true)
    protected long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

}
