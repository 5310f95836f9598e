package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Classe Java pour VariableCollectionT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariableCollectionT", propOrder = {
    "stdVariableRef",
    "stdDirectParameterRef",
    "variable"
})
public class VariableCollectionT
    extends CollectionT
{

    // propOrder writes the StdVariableRef items first, then the single StdDirectParameterRef, then
    // the Variable items.
    @XmlElement(name = "StdVariableRef")
    protected List<StdVariableRefT> stdVariableRef;
    // A single optional element, unlike its list neighbours. It stays null when absent. It is
    // typed as AbstractVariableT, so it holds that base type rather than VariableT.
    @XmlElement(name = "StdDirectParameterRef")
    protected AbstractVariableT stdDirectParameterRef;
    @XmlElement(name = "Variable")
    protected List<VariableT> variable;

    /**
     * Gets the value of the stdVariableRef property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stdVariableRef property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getStdVariableRef().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StdVariableRefT }
     *
     *
     */
    public List<StdVariableRefT> getStdVariableRef() {
        // Created on first access, so null and empty look the same to callers. Changes made
        // through the returned list change this object.
        if (stdVariableRef == null) {
            stdVariableRef = new ArrayList<StdVariableRefT>();
        }
        return this.stdVariableRef;
    }

    /**
     * Obtient la valeur de la propri?t? stdDirectParameterRef.
     *
     * @return
     *     possible object is
     *     {@link AbstractVariableT }
     *
     */
    public AbstractVariableT getStdDirectParameterRef() {
        return stdDirectParameterRef;
    }

    /**
     * D?finit la valeur de la propri?t? stdDirectParameterRef.
     *
     * @param value
     *     allowed object is
     *     {@link AbstractVariableT }
     *
     */
    public void setStdDirectParameterRef(AbstractVariableT value) {
        this.stdDirectParameterRef = value;
    }

    /**
     * Gets the value of the variable property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variable property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVariable().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VariableT }
     *
     *
     */
    public List<VariableT> getVariable() {
        // Same lazy creation and live-list rules as getStdVariableRef.
        if (variable == null) {
            variable = new ArrayList<VariableT>();
        }
        return this.variable;
    }

}
