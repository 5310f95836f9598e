package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds Variable elements as IODDStandardVariableT, in document order.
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
	     * <p>
	     * This accessor method returns a reference to the live list,
	     * not a snapshot. Therefore any modification you make to the
	     * returned list will be present inside the JAXB object.
	     * This is why there is not a <CODE>set</CODE> method for the variable property.
	     * 
	     * <p>
	     * For example, to add a new item, do as follows:
	     * <pre>
	     *    getVariable().add(newItem);
	     * </pre>
	     * 
	     * 
	     * <p>
	     * Objects of the following type(s) are allowed in the list
	     * {@link IODDStandardVariableT }
	     * 
	     * 
	     */
	    public List<IODDStandardVariableT> getVariable() {
	        // The list is created on first access, so this getter never returns null. Changes to
	        // the returned list change this object, and an empty list marshals to no Variable
	        // elements.
	        if (variable == null) {
	            variable = new ArrayList<IODDStandardVariableT>();
	        }
	        return this.variable;
	    }

	}
