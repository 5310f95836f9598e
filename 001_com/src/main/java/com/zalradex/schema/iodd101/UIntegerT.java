package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Classe Java pour UIntegerT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIntegerT", propOrder = {
    "singleValueOrValueRange"
})
public class UIntegerT
    extends NumberT
{

    // Each child element maps by name: SingleValue becomes a UIntegerValueT and ValueRange a
    // UIntegerValueRangeT. Both kinds share one list and keep their document order.
    @XmlElements({
        @XmlElement(name = "SingleValue", type = UIntegerValueT.class),
        @XmlElement(name = "ValueRange", type = UIntegerValueRangeT.class)
    })
    protected List<AbstractValueT> singleValueOrValueRange;
    // Required, but held as a primitive int, so an unset value reads as 0 rather than null.
    @XmlAttribute(name = "bitLength", required = true)
    protected int bitLength;

    /**
     * Gets the value of the singleValueOrValueRange property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the singleValueOrValueRange property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSingleValueOrValueRange().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link UIntegerValueT }
     * {@link UIntegerValueRangeT }
     *
     *
     */
    public List<AbstractValueT> getSingleValueOrValueRange() {
        // The list is created on first access, so callers never get null. To callers, an absent
        // element and an empty list look the same.
        if (singleValueOrValueRange == null) {
            singleValueOrValueRange = new ArrayList<AbstractValueT>();
        }
        return this.singleValueOrValueRange;
    }

    /**
     * Obtient la valeur de la propri?t? bitLength.
     * 
     */
    public int getBitLength() {
        return bitLength;
    }

    /**
     * D?finit la valeur de la propri?t? bitLength.
     * 
     */
    public void setBitLength(int value) {
        this.bitLength = value;
    }

}
