package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for DatatypeCollectionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatatypeCollectionT", propOrder = {
    "datatype"
})
public class DatatypeCollectionT
    extends CollectionT
{

    @XmlElement(name = "Datatype", required = true)
    protected List<DatatypeT> datatype;

    /**
     * Gets the value of the datatype property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the datatype property.
     * 
     * @return
     *     The value of the datatype property.
     */
    public List<DatatypeT> getDatatype() {
        if (datatype == null) {
            datatype = new ArrayList<DatatypeT>();
        }
        return this.datatype;
    }

}
