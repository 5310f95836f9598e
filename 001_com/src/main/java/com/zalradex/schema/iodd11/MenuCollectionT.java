package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for MenuCollectionT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="MenuCollectionT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}CollectionT">
 *       <sequence>
 *         <element name="Menu" type="{http://www.io-link.com/IODD/2010/10}MenuT" maxOccurs="unbounded"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuCollectionT", propOrder = {
    "menu"
})
public class MenuCollectionT
    extends CollectionT
{

    // required only shapes the generated schema. Unmarshalling does not reject a document with no
    // Menu, so this list can be empty even though the schema asks for at least one.
    @XmlElement(name = "Menu", required = true)
    protected List<MenuT> menu;

    /**
     * Gets the value of the menu property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the menu property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMenu().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MenuT }
     * 
     * 
     */
    public List<MenuT> getMenu() {
        // Created on first access, so callers can add entries without a null check.
        if (menu == null) {
            menu = new ArrayList<MenuT>();
        }
        return this.menu;
    }

}
