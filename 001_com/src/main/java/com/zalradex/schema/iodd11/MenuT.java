package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for MenuT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="MenuT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Name" type="{http://www.io-link.com/IODD/2010/10}TextRefT" minOccurs="0"/>
 *         <choice maxOccurs="unbounded">
 *           <element name="VariableRef" type="{http://www.io-link.com/IODD/2010/10}UIVariableRefT"/>
 *           <element name="RecordItemRef" type="{http://www.io-link.com/IODD/2010/10}UIRecordItemRefT"/>
 *           <element name="MenuRef" type="{http://www.io-link.com/IODD/2010/10}UIMenuRefT"/>
 *         </choice>
 *       </sequence>
 *       <attribute name="id" use="required" type="{http://www.io-link.com/IODD/2010/10}ID" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuT", propOrder = {
    "name",
    "variableRefOrRecordItemRefOrMenuRef"
})
public class MenuT {

    // Name is optional. A null value leaves out the element, and it is always written before the
    // reference entries.
    @XmlElement(name = "Name")
    protected TextRefT name;
    // All three reference kinds share one Object list, so their interleaved document order is
    // kept. The element name comes from each entry's class. An object of any other type has no
    // element mapping here.
    @XmlElements({
        @XmlElement(name = "VariableRef", type = UIVariableRefT.class),
        @XmlElement(name = "RecordItemRef", type = UIRecordItemRefT.class),
        @XmlElement(name = "MenuRef", type = UIMenuRefT.class)
    })
    protected List<Object> variableRefOrRecordItemRefOrMenuRef;
    // The schema requires id, but this String stays null until it is set or unmarshalled. No
    // uniqueness or format check is done here.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link TextRefT }
     *     
     */
    public TextRefT getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *     
     */
    public void setName(TextRefT value) {
        this.name = value;
    }

    /**
     * Gets the value of the variableRefOrRecordItemRefOrMenuRef property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variableRefOrRecordItemRefOrMenuRef property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVariableRefOrRecordItemRefOrMenuRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UIVariableRefT }
     * {@link UIRecordItemRefT }
     * {@link UIMenuRefT }
     * 
     * 
     */
    public List<Object> getVariableRefOrRecordItemRefOrMenuRef() {
        // Created on first access, so the getter never returns null. An empty list writes no
        // reference elements.
        if (variableRefOrRecordItemRefOrMenuRef == null) {
            variableRefOrRecordItemRefOrMenuRef = new ArrayList<Object>();
        }
        return this.variableRefOrRecordItemRefOrMenuRef;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

}
