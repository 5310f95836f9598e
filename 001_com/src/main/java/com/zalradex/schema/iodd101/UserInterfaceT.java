package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour UserInterfaceT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserInterfaceT", propOrder = {
    "menuCollection",
    "observerRoleMenuSet",
    "maintenanceRoleMenuSet",
    "specialistRoleMenuSet"
})
public class UserInterfaceT {

    // propOrder fixes the output order: MenuCollection first, then the observer, maintenance and
    // specialist menu sets. Reordering that list changes the marshalled element order.
    @XmlElement(name = "MenuCollection", required = true)
    protected MenuCollectionT menuCollection;
    // The three role menu sets share the type MenuSetT. Only the element name tells them apart, so
    // each field must stay paired with its own name.
    @XmlElement(name = "ObserverRoleMenuSet", required = true)
    protected MenuSetT observerRoleMenuSet;
    @XmlElement(name = "MaintenanceRoleMenuSet", required = true)
    protected MenuSetT maintenanceRoleMenuSet;
    @XmlElement(name = "SpecialistRoleMenuSet", required = true)
    protected MenuSetT specialistRoleMenuSet;

    /**
     * Obtient la valeur de la propri?t? menuCollection.
     * 
     * @return
     *     possible object is
     *     {@link MenuCollectionT }
     *     
     */
    public MenuCollectionT getMenuCollection() {
        return menuCollection;
    }

    /**
     * D?finit la valeur de la propri?t? menuCollection.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuCollectionT }
     *     
     */
    public void setMenuCollection(MenuCollectionT value) {
        // Accepts null. A null element is then left out of the output, even though the schema
        // marks it required.
        this.menuCollection = value;
    }

    /**
     * Obtient la valeur de la propri?t? observerRoleMenuSet.
     * 
     * @return
     *     possible object is
     *     {@link MenuSetT }
     *     
     */
    public MenuSetT getObserverRoleMenuSet() {
        return observerRoleMenuSet;
    }

    /**
     * D?finit la valeur de la propri?t? observerRoleMenuSet.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuSetT }
     *     
     */
    public void setObserverRoleMenuSet(MenuSetT value) {
        this.observerRoleMenuSet = value;
    }

    /**
     * Obtient la valeur de la propri?t? maintenanceRoleMenuSet.
     * 
     * @return
     *     possible object is
     *     {@link MenuSetT }
     *     
     */
    public MenuSetT getMaintenanceRoleMenuSet() {
        return maintenanceRoleMenuSet;
    }

    /**
     * D?finit la valeur de la propri?t? maintenanceRoleMenuSet.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuSetT }
     *     
     */
    public void setMaintenanceRoleMenuSet(MenuSetT value) {
        this.maintenanceRoleMenuSet = value;
    }

    /**
     * Obtient la valeur de la propri?t? specialistRoleMenuSet.
     * 
     * @return
     *     possible object is
     *     {@link MenuSetT }
     *     
     */
    public MenuSetT getSpecialistRoleMenuSet() {
        return specialistRoleMenuSet;
    }

    /**
     * D?finit la valeur de la propri?t? specialistRoleMenuSet.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuSetT }
     *     
     */
    public void setSpecialistRoleMenuSet(MenuSetT value) {
        this.specialistRoleMenuSet = value;
    }

}
