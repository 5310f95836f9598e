package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for IODDStandardVariableCollectionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardVariableCollectionT", propOrder = {
    "variable"
})
public class IODDStandardVariableCollectionT
    extends CollectionT
{

    @XmlElement(name = "Variable", required = true)
    protected List<IODDStandardVariableT> variable;

    /**
     * Gets the value of the variable property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variable property.
     * 
     * @return
     *     The value of the variable property.
     */
    public List<IODDStandardVariableT> getVariable() {
        if (variable == null) {
            variable = new ArrayList<IODDStandardVariableT>();
        }
        return this.variable;
    }

}
