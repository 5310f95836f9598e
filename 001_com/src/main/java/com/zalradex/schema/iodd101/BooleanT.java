package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for BooleanT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanT", propOrder = {
    "singleValue"
})
public class BooleanT
    extends SimpleDatatypeT
{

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
     * @return
     *     The value of the singleValue property.
     */
    public List<BooleanValueT> getSingleValue() {
        if (singleValue == null) {
            singleValue = new ArrayList<BooleanValueT>();
        }
        return this.singleValue;
    }

}
