package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for VariableCollectionT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="VariableCollectionT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}CollectionT">
 *       <sequence>
 *         <element name="StdVariableRef" type="{http://www.io-link.com/IODD/2010/10}StdVariableRefT" maxOccurs="unbounded"/>
 *         <element name="DirectParameterOverlay" type="{http://www.io-link.com/IODD/2010/10}AbstractVariableT" minOccurs="0"/>
 *         <element name="Variable" maxOccurs="unbounded" minOccurs="0">
 *           <complexType>
 *             <complexContent>
 *               <extension base="{http://www.io-link.com/IODD/2010/10}VariableT">
 *                 <attribute name="defaultValue" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *               </extension>
 *             </complexContent>
 *           </complexType>
 *         </element>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariableCollectionT", propOrder = {
    "stdVariableRef",
    "directParameterOverlay",
    "variable"
})
public class VariableCollectionT
    extends CollectionT
{

    // The schema needs at least one StdVariableRef, but the Java list may be empty. With an empty
    // list, the output does not satisfy the schema.
    @XmlElement(name = "StdVariableRef", required = true)
    protected List<StdVariableRefT> stdVariableRef;
    // The declared type is AbstractVariableT. When the runtime object is a subclass known to the
    // context, JAXB marks it with xsi:type on output. Null means the optional element is absent.
    @XmlElement(name = "DirectParameterOverlay")
    protected AbstractVariableT directParameterOverlay;
    // Optional and repeatable. It maps to the nested Variable class, which adds defaultValue to
    // VariableT.
    @XmlElement(name = "Variable")
    protected List<VariableCollectionT.Variable> variable;

    /**
     * Gets the value of the stdVariableRef property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stdVariableRef property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStdVariableRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StdVariableRefT }
     * 
     * 
     */
    public List<StdVariableRefT> getStdVariableRef() {
        // The list is created on first access, so callers never get null. Adding to the returned
        // list changes what is marshalled.
        if (stdVariableRef == null) {
            stdVariableRef = new ArrayList<StdVariableRefT>();
        }
        return this.stdVariableRef;
    }

    /**
     * Gets the value of the directParameterOverlay property.
     * 
     * @return
     *     possible object is
     *     {@link AbstractVariableT }
     *     
     */
    public AbstractVariableT getDirectParameterOverlay() {
        return directParameterOverlay;
    }

    /**
     * Sets the value of the directParameterOverlay property.
     * 
     * @param value
     *     allowed object is
     *     {@link AbstractVariableT }
     *     
     */
    public void setDirectParameterOverlay(AbstractVariableT value) {
        this.directParameterOverlay = value;
    }

    /**
     * Gets the value of the variable property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variable property.</p>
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
     * {@link VariableCollectionT.Variable }
     * 
     * 
     */
    public List<VariableCollectionT.Variable> getVariable() {
        // Same lazy creation as the other lists. An untouched list writes no Variable elements.
        if (variable == null) {
            variable = new ArrayList<VariableCollectionT.Variable>();
        }
        return this.variable;
    }


    /**
     * <p>Java class for anonymous complex type.</p>
     *
     * <p>The following schema fragment specifies the expected content contained within this class.</p>
     *
     * <pre>{@code
     * <complexType>
     *   <complexContent>
     *     <extension base="{http://www.io-link.com/IODD/2010/10}VariableT">
     *       <attribute name="defaultValue" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *     </extension>
     *   </complexContent>
     * </complexType>
     * }</pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Variable
        extends VariableT
    {

        /**
         * anySimpleType is kept as raw text and is not parsed by the variable's datatype, so
         * callers must interpret it. Null when the attribute is absent.
         */
        @XmlAttribute(name = "defaultValue")
        @XmlSchemaType(name = "anySimpleType")
        protected String defaultValue;

        /**
         * Gets the value of the defaultValue property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDefaultValue() {
            return defaultValue;
        }

        /**
         * Sets the value of the defaultValue property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDefaultValue(String value) {
            this.defaultValue = value;
        }

    }

}
