/*
 * Groups Datatype definitions under one collection element and extends CollectionT.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatatypeCollectionT", propOrder = {
    "datatype"
})
public class DatatypeCollectionT
    extends CollectionT
{

    @XmlElement(name = "Datatype", required = true)
    protected List<DatatypeT> datatype;


    // Creates the list lazily and returns it live. Input without Datatype elements gives an empty
    // list rather than null, despite required=true.
    public List<DatatypeT> getDatatype() {
        if (datatype == null) {
            datatype = new ArrayList<DatatypeT>();
        }
        return this.datatype;
    }

}
