package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for Float32T complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Float32T", propOrder = {
    "singleValueOrValueRange"
})
public class Float32T
    extends NumberT
{

    @XmlElements({
        @XmlElement(name = "SingleValue", type = Float32ValueT.class),
        @XmlElement(name = "ValueRange", type = Float32ValueRangeT.class)
    })
    protected List<AbstractValueT> singleValueOrValueRange;

    /**
     * Gets the value of the singleValueOrValueRange property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the singleValueOrValueRange property.
     * 
     * @return
     *     The value of the singleValueOrValueRange property.
     */
    public List<AbstractValueT> getSingleValueOrValueRange() {
        if (singleValueOrValueRange == null) {
            singleValueOrValueRange = new ArrayList<AbstractValueT>();
        }
        return this.singleValueOrValueRange;
    }

}
