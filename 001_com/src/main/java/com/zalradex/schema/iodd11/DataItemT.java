/*
 * Base for data items that carry their type either inline as a Datatype element or as a
 * DatatypeRef naming one by id. The subclasses listed in @XmlSeeAlso build on it, and ObjectT
 * supplies the inherited part.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataItemT", propOrder = {
    "datatype",
    "datatypeRef"
})
@XmlSeeAlso({
    ProcessDataItemT.class,
    AbstractVariableT.class
})
public class DataItemT
    extends ObjectT
{

    // The two fields are set independently and are null when absent, and nothing here keeps them
    // mutually exclusive, so readers should check both.
    @XmlElement(name = "Datatype")
    protected DatatypeT datatype;
    @XmlElement(name = "DatatypeRef")
    protected DatatypeRefT datatypeRef;


    public DatatypeT getDatatype() {
        return datatype;
    }


    public void setDatatype(DatatypeT value) {
        this.datatype = value;
    }


    public DatatypeRefT getDatatypeRef() {
        return datatypeRef;
    }


    public void setDatatypeRef(DatatypeRefT value) {
        this.datatypeRef = value;
    }

}
