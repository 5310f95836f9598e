package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UserInterfaceT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="UserInterfaceT">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="ProcessDataRefCollection" type="{http://www.io-link.com/IODD/2010/10}ProcessDataRefCollectionT" minOccurs="0"/>
 *         <element name="MenuCollection" type="{http://www.io-link.com/IODD/2010/10}MenuCollectionT"/>
 *         <element name="ObserverRoleMenuSet" type="{http://www.io-link.com/IODD/2010/10}MenuSetT"/>
 *         <element name="MaintenanceRoleMenuSet" type="{http://www.io-link.com/IODD/2010/10}MenuSetT"/>
 *         <element name="SpecialistRoleMenuSet" type="{http://www.io-link.com/IODD/2010/10}MenuSetT"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserInterfaceT", propOrder = {
    "processDataRefCollection",
    "menuCollection",
    "observerRoleMenuSet",
    "maintenanceRoleMenuSet",
    "specialistRoleMenuSet"
})
public class UserInterfaceT {

    // propOrder, not field order, fixes the output sequence of these five elements. Changing
    // propOrder produces documents that break the schema's sequence. This first element is the
    // only optional one.
    @XmlElement(name = "ProcessDataRefCollection")
    protected ProcessDataRefCollectionT processDataRefCollection;
    // Required, but null when absent and not validated. A null here is simply omitted on output.
    @XmlElement(name = "MenuCollection", required = true)
    protected MenuCollectionT menuCollection;
    // All three role menu sets share MenuSetT and are told apart only by element name. Swapping
    // annotations between these fields swaps which role gets which menus.
    @XmlElement(name = "ObserverRoleMenuSet", required = true)
    protected MenuSetT observerRoleMenuSet;
    @XmlElement(name = "MaintenanceRoleMenuSet", required = true)
    protected MenuSetT maintenanceRoleMenuSet;
    @XmlElement(name = "SpecialistRoleMenuSet", required = true)
    protected MenuSetT specialistRoleMenuSet;

    /**
     * Gets the value of the processDataRefCollection property.
     * 
     * @return
     *     possible object is
     *     {@link ProcessDataRefCollectionT }
     *     
     */
    public ProcessDataRefCollectionT getProcessDataRefCollection() {
        return processDataRefCollection;
    }

    /**
     * Sets the value of the processDataRefCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessDataRefCollectionT }
     *     
     */
    public void setProcessDataRefCollection(ProcessDataRefCollectionT value) {
        this.processDataRefCollection = value;
    }

    /**
     * Gets the value of the menuCollection property.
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
     * Sets the value of the menuCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuCollectionT }
     *     
     */
    public void setMenuCollection(MenuCollectionT value) {
        this.menuCollection = value;
    }

    /**
     * Gets the value of the observerRoleMenuSet property.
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
     * Sets the value of the observerRoleMenuSet property.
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
     * Gets the value of the maintenanceRoleMenuSet property.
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
     * Sets the value of the maintenanceRoleMenuSet property.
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
     * Gets the value of the specialistRoleMenuSet property.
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
     * Sets the value of the specialistRoleMenuSet property.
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
