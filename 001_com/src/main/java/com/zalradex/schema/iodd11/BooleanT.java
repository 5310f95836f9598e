package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Classe Java pour BooleanT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanT", propOrder = {
    "singleValue"
})
public class BooleanT
    extends SimpleDatatypeT
{

    // Zero or more SingleValue children, kept in document order.
    @XmlElement(name = "SingleValue")
    protected List<BooleanValueT> singleValue;

    /**
     * Gets the value of the singleValue property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the singleValue property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSingleValue().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link BooleanValueT }
     *
     *
     */
    public List<BooleanValueT> getSingleValue() {
        // Created lazily, so callers never get null. An empty list marshals with no SingleValue
        // element.
        if (singleValue == null) {
            singleValue = new ArrayList<BooleanValueT>();
        }
        return this.singleValue;
    }

}
