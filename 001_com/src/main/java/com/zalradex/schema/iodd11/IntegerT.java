package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for IntegerT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="IntegerT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}NumberT">
 *       <choice maxOccurs="unbounded">
 *         <element name="SingleValue" type="{http://www.io-link.com/IODD/2010/10}IntegerValueT"/>
 *         <element name="ValueRange" type="{http://www.io-link.com/IODD/2010/10}IntegerValueRangeT"/>
 *       </choice>
 *       <attribute name="bitLength" use="required" type="{http://www.io-link.com/IODD/2010/10}int1to64" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerT", propOrder = {
    "singleValueOrValueRange"
})
public class IntegerT
    extends NumberT
{

    // SingleValue and ValueRange entries share one list, so their order in the document is kept on
    // a round trip. JAXB picks the element name from each entry's runtime class, so only
    // IntegerValueT and IntegerValueRangeT map to an element here.
    @XmlElements({
        @XmlElement(name = "SingleValue", type = IntegerValueT.class),
        @XmlElement(name = "ValueRange", type = IntegerValueRangeT.class)
    })
    protected List<AbstractValueT> singleValueOrValueRange;
    // This is a primitive int, so a missing attribute leaves it at 0. An unset bitLength looks the
    // same as an explicit zero.
    @XmlAttribute(name = "bitLength", required = true)
    protected int bitLength;

    /**
     * Gets the value of the singleValueOrValueRange property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the singleValueOrValueRange property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSingleValueOrValueRange().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IntegerValueT }
     * {@link IntegerValueRangeT }
     * 
     * 
     */
    public List<AbstractValueT> getSingleValueOrValueRange() {
        // The list is created on first access, so callers never get null. An empty list writes no
        // child elements.
        if (singleValueOrValueRange == null) {
            singleValueOrValueRange = new ArrayList<AbstractValueT>();
        }
        return this.singleValueOrValueRange;
    }

    /**
     * Gets the value of the bitLength property.
     * 
     */
    public int getBitLength() {
        return bitLength;
    }

    /**
     * Sets the value of the bitLength property.
     * 
     */
    public void setBitLength(int value) {
        this.bitLength = value;
    }

}
