package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 *              				This is a definition of a vendor specific variable.
 *
 * <p>Classe Java pour VariableT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariableT")
@XmlSeeAlso({
    IODDStandardVariableT.class
})
public class VariableT
    extends AbstractVariableT
{

    // unsignedShort runs from 0 to 65535, which is beyond short, hence int. The field is required,
    // yet an unset value reads as 0, and the setter does not limit the range.
    @XmlAttribute(name = "index", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int index;

    /**
     * Obtient la valeur de la propri?t? index.
     * 
     */
    public int getIndex() {
        return index;
    }

    /**
     * D?finit la valeur de la propri?t? index.
     * 
     */
    public void setIndex(int value) {
        this.index = value;
    }

}
