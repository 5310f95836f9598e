/*
 * Refers to a datatype by its datatypeId attribute instead of defining it inline. The id is held
 * as plain text, and this class does not resolve it to a definition.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatatypeRefT")
public class DatatypeRefT {

    @XmlAttribute(name = "datatypeId", required = true)
    protected String datatypeId;


    public String getDatatypeId() {
        return datatypeId;
    }


    public void setDatatypeId(String value) {
        this.datatypeId = value;
    }

}
