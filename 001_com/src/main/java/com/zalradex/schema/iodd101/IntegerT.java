/*
 * Binds a signed integer datatype: a required bitLength attribute plus an ordered mix of
 * SingleValue and ValueRange child elements. JAXB reads and writes the fields directly, and the
 * list getter creates the list on first call, so callers add entries through it.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerT", propOrder = {
    "singleValueOrValueRange"
})
public class IntegerT
    extends NumberT
{

    // The element name picks the class, with SingleValue mapped to IntegerValueT and ValueRange to
    // IntegerValueRangeT, and both kinds share one list in document order.
    @XmlElements({
        @XmlElement(name = "SingleValue", type = IntegerValueT.class),
        @XmlElement(name = "ValueRange", type = IntegerValueRangeT.class)
    })
    protected List<AbstractValueT> singleValueOrValueRange;
    @XmlAttribute(name = "bitLength", required = true)
    protected int bitLength;

    public List<AbstractValueT> getSingleValueOrValueRange() {
        if (singleValueOrValueRange == null) {
            singleValueOrValueRange = new ArrayList<AbstractValueT>();
        }
        return this.singleValueOrValueRange;
    }

    public int getBitLength() {
        return bitLength;
    }

    public void setBitLength(int value) {
        this.bitLength = value;
    }

}
